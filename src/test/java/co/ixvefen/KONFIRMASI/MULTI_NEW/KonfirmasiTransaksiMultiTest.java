/*
 * Drives the checkout screen against the ShopServer rule and checks what it shows and what it
 * sends. bukaSampaiKurir opens the screen and waits until every card has its courier spinner
 * filled. kurir and produk then read a card's spinner entries and product rows. The tests cover a
 * closed store, grouping of cart items into cards by consecutive origin, an empty cart and bad
 * replies, and courier replies landing on the right card whatever their order. The server is a
 * class rule, so request counts carry over between tests.
 */
package co.ixvefen.KONFIRMASI.MULTI_NEW;

import static co.ixvefen.ShopServer.teks;
import static co.ixvefen.ShopServer.tunggu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.SpinnerAdapter;

import androidx.recyclerview.widget.RecyclerView;

import co.ixvefen.KONFIRMASI.MULTI_NEW.OBJECT_MULTI_NEW.New_MultiKeranjangClass;
import co.ixvefen.KONFIRMASI.MULTI_NEW.OBJECT_MULTI_NEW.TipeKeranjang;
import co.ixvefen.R;
import co.ixvefen.ShopServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The checkout screen against the server stand-in: closed store, cart, empty cart, couriers. */
@RunWith(RobolectricTestRunner.class)
public class KonfirmasiTransaksiMultiTest {
    /**
     * Shared by every test in the class, so count() totals include earlier tests. That is why the
     * closed-store test compares against a count taken before it starts.
     */
    @ClassRule
    public static ShopServer server = new ShopServer();

    /**
     * The wait needs both the card list and, for every card, a bound holder whose expedition
     * spinner has an adapter. Only then have all courier replies been applied.
     */
    static KonfirmasiTransaksiMulti bukaSampaiKurir() throws Exception {
        KonfirmasiTransaksiMulti konfirmasi = server.bukaKonfirmasi("1", false, false);
        tunggu(() -> konfirmasi.getMultiKeranjangClass() != null
                && konfirmasi.getMultiKeranjangClass().stream().allMatch(k -> k.getHolder() != null && k.getHolder().spinner_ekspedisi.getAdapter() != null));
        return konfirmasi;
    }

    /**
     * Returns the spinner's entries in adapter order, cast to String, so it assumes a string
     * adapter.
     */
    static List<String> kurir(New_MultiKeranjangClass keranjang) {
        SpinnerAdapter adapter = keranjang.getHolder().spinner_ekspedisi.getAdapter();
        List<String> nama = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            nama.add((String) adapter.getItem(i));
        }
        return nama;
    }

    /**
     * Returns null when the list has not laid out row j yet, which is why the waits check this for
     * non-null.
     */
    static View produk(New_MultiKeranjangClass keranjang, int j) {
        return ((RecyclerView) keranjang.getHolder().itemView.findViewById(R.id.rv_list_produk_transaksi)).getChildAt(j);
    }

    @Test
    public void closedStoreClosesWithCentredToastAndSendsNothing() throws Exception {
        // The third argument true is the case this test treats as a closed store. The screen must
        // close before any detail request goes out.
        long sebelum = server.count("transaksi/multi/DetailKonfirmasiMulti.php");
        KonfirmasiTransaksiMulti konfirmasi = server.bukaKonfirmasi("1", false, true);
        assertTrue(konfirmasi.isFinishing());
        assertEquals("Maaf, toko Toko Ixvefen saat ini sedang tutup.", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        // Runs 500 ms more so that any late request would show up in the count.
        ShopServer.jalankan(500);
        assertEquals(sebelum, server.count("transaksi/multi/DetailKonfirmasiMulti.php"));
    }

    @Test
    public void cartLoadsIntoOneCardPerRunOfOrigin() throws Exception {
        KonfirmasiTransaksiMulti konfirmasi = server.bukaKonfirmasi("1", true, false);
        // Waits until the third card has drawn its first product row, which means all three cards
        // are bound.
        tunggu(() -> konfirmasi.getMultiKeranjangClass() != null && produk(konfirmasi.getMultiKeranjangClass().get(2), 0) != null);
        // With the second argument true, the request body carries "saldo": "true" besides id_user.
        assertTrue(server.dapat("POST transaksi/multi/DetailKonfirmasiMulti.php {\"id_user\": \"1\", \"saldo\": \"true\"}"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // origins 11, 11, 12, 11: three cards, since only runs merge
        List<New_MultiKeranjangClass> kartu = konfirmasi.getMultiKeranjangClass();
        assertEquals(3, kartu.size());
        assertEquals(Arrays.asList(2, 1, 1), Arrays.asList(kartu.get(0).getMultiProdukCheckouts().size(),
                kartu.get(1).getMultiProdukCheckouts().size(), kartu.get(2).getMultiProdukCheckouts().size()));
        assertEquals(Arrays.asList("11", "12", "11"), Arrays.asList(kartu.get(0).getIdOrigin(), kartu.get(1).getIdOrigin(), kartu.get(2).getIdOrigin()));

        View grosir = produk(kartu.get(0), 0);
        assertEquals("Kemeja Flanel", teks(grosir, R.id.judul_cart));
        assertEquals("12", teks(grosir, R.id.detail_jumlah));
        // The unit price is shown with the quantity, and the subtotal line below is 40,000 x 12 =
        // 480,000.
        assertEquals("Rp 40.000 x 12", teks(grosir, R.id.harga_barang));
        assertEquals(View.GONE, grosir.findViewById(R.id.catatan_txt).getVisibility());
        assertEquals("3600gr", teks(grosir, R.id.total_berat));
        assertEquals("Sub total : Rp 480.000", teks(grosir, R.id.harga_produk_total));
        assertEquals("Gold : Produk -Rp 48.000", teks(grosir, R.id.biaya_membership_multi));
        View catatan = produk(kartu.get(0), 1);
        // A row with a note hides its price line and shows the note instead. The first row has no
        // note, so its catatan_txt is GONE.
        assertEquals(View.GONE, catatan.findViewById(R.id.harga_barang).getVisibility());
        assertEquals("Warna hitam", teks(catatan, R.id.catatan_txt));
        assertEquals("Gold : Produk -Rp 2.000", teks(produk(kartu.get(1), 0), R.id.biaya_membership_multi));

        // Opened again without the balance flag, the screen must send a body with id_user only.
        // The count check waits for this second request.
        server.bukaKonfirmasi("1", false, false);
        tunggu(() -> server.count("transaksi/multi/DetailKonfirmasiMulti.php") >= 2);
        assertTrue(server.dapat("POST transaksi/multi/DetailKonfirmasiMulti.php {\"id_user\": \"1\"}"));
    }

    @Test
    public void emptyCartNoTokenOrBadReplyWarnsAndCloses() throws Exception {
        // User "2" has an empty cart on the server, so the screen warns and closes.
        KonfirmasiTransaksiMulti kosong = server.bukaKonfirmasi("2", false, false);
        tunggu(kosong::isFinishing);
        assertEquals("Produk tidak ditemukan", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        KonfirmasiTransaksiMulti tanpaToken = server.bukaKonfirmasi("2", false, false);
        // A reply whose product data has no token also closes the screen with the same toast, and
        // no cards are ever built.
        tanpaToken.onTaskCompleted("{\"produk\":{\"status\":\"ok\",\"data_produk\":[{\"id_origin\":\"11\"}]}}", 1);
        assertTrue(tanpaToken.isFinishing());
        assertEquals("Produk tidak ditemukan", ShadowToast.getTextOfLatestToast());
        assertEquals(null, tanpaToken.getMultiKeranjangClass());

        KonfirmasiTransaksiMulti rusak = server.bukaKonfirmasi("2", false, false);
        // A non-JSON reply gets a different toast from an empty cart, but it also closes the
        // screen.
        rusak.onTaskCompleted("<html>500</html>", 1);
        assertTrue(rusak.isFinishing());
        assertEquals("Data keranjang gagal dimuat", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void couriersFillEachCardAndSetItsType() throws Exception {
        KonfirmasiTransaksiMulti konfirmasi = bukaSampaiKurir();
        List<New_MultiKeranjangClass> kartu = konfirmasi.getMultiKeranjangClass();
        assertEquals(Arrays.asList("JNE", "Kurir Toko", "POS"), kurir(kartu.get(0)));
        assertEquals(TipeKeranjang.EKSPEDISI, kartu.get(0).getTipeKeranjang());
        // The middle card, origin "12", gets only the digital option, and that sets its type to
        // DIGITAL.
        assertEquals(Arrays.asList("PRODUK DIGITAL"), kurir(kartu.get(1)));
        assertEquals(TipeKeranjang.DIGITAL, kartu.get(1).getTipeKeranjang());
        assertEquals(Arrays.asList("JNE", "Kurir Toko", "POS"), kurir(kartu.get(2)));
        // Each courier request carries the card's origin, the user and the token taken from the
        // cart reply.
        assertTrue(server.dapat("POST transaksi/get_ekspedisi.php {\"id_origin\": \"12\", \"id_user\": \"1\", \"token_trans\": \""
                + konfirmasi.getToken_trans() + "\"}"));
    }

    @Test
    public void courierRepliesLandOnTheirOwnCardInAnyOrder() throws Exception {
        KonfirmasiTransaksiMulti konfirmasi = bukaSampaiKurir();
        List<New_MultiKeranjangClass> kartu = konfirmasi.getMultiKeranjangClass();
        // Built directly so that replies can be fed by hand. The task id is the card's index, so
        // replies can arrive in any order.
        MultiTransaksiClass multi = new MultiTransaksiClass(konfirmasi);
        // the last card's reply first: a KOSTUM without its data is left out, COD too
        multi.onTaskCompleted("{\"status\":\"ok\",\"data\":[{\"nama_ekspedisi\":\"KOSTUM\",\"data_kostum_ekspedisi\":"
                + "{\"nama_kostum_ekspedisi\":\"Kurir Kampung\",\"harga_kostum_ongkir\":5000}},{\"nama_ekspedisi\":\"KOSTUM\"},{\"nama_ekspedisi\":\"COD JNT\"}]}", 2);
        // then the first card's: the last typed entry wins
        multi.onTaskCompleted("{\"status\":\"ok\",\"data\":[{\"nama_ekspedisi\":\"JNE\"},{\"nama_ekspedisi\":\"PRODUK DIGITAL\"}]}", 0);
        // a refused reply leaves its card as it was
        multi.onTaskCompleted("{\"status\":\"gagal\"}", 1);

        // Of the three entries, only the KOSTUM with data_kostum_ekspedisi survives, shown under
        // its custom name. The bare KOSTUM and the COD entry are dropped.
        assertEquals(Arrays.asList("Kurir Kampung"), kurir(kartu.get(2)));
        assertEquals(TipeKeranjang.KOSTUM, kartu.get(2).getTipeKeranjang());
        assertEquals(Arrays.asList("JNE", "PRODUK DIGITAL"), kurir(kartu.get(0)));
        assertEquals(TipeKeranjang.DIGITAL, kartu.get(0).getTipeKeranjang());
        // The refused reply for index 1 left this card with its earlier list and type.
        assertEquals(Arrays.asList("PRODUK DIGITAL"), kurir(kartu.get(1)));
        assertEquals(TipeKeranjang.DIGITAL, kartu.get(1).getTipeKeranjang());
    }
}
