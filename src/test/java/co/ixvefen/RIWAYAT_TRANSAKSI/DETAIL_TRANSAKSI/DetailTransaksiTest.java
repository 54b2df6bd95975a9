/*
 * Drives the transaction detail screen against the local shop server. Each test opens
 * DetailTransaksi with a payment number through bukaDetail, which returns once the basket list has
 * rows or the activity is finishing. The test then reads the text, visibility and background
 * resource of views. kartu reaches a basket card in the outer list, and produk reaches a product
 * row in that card's own nested list. The stepper text checked here is built by the
 * StateProgressBar stub, which marks each step with a symbol and colours it with a span.
 */
package co.ixvefen.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI;

import static co.ixvefen.ShopServer.bukaDetail;
import static co.ixvefen.ShopServer.teks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.ixvefen.R;
import co.ixvefen.ShopServer;

import java.lang.reflect.Field;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Loading and showing a transaction, from the data file through the screen. */
@RunWith(RobolectricTestRunner.class)
public class DetailTransaksiTest {
    /**
     * One server process serves every test in the class, and its request log keeps growing across
     * tests. Tests therefore compare a request count with one taken earlier in the same test,
     * never with a fixed number.
     */
    @ClassRule
    public static ShopServer server = new ShopServer();

    /**
     * Returns the i-th attached child of the activity's basket list. getChildAt sees only views
     * already laid out, so an index past them gives null.
     */
    static View kartu(DetailTransaksi detail, int i) {
        return ((RecyclerView) detail.findViewById(R.id.rv_list_keranjang)).getChildAt(i);
    }

    /**
     * The search starts from one basket card, so the shared id finds that card's nested product
     * list rather than the outer list.
     */
    static View produk(View kartu, int j) {
        return ((RecyclerView) kartu.findViewById(R.id.rv_list_keranjang)).getChildAt(j);
    }

    /**
     * Gives the drawable resource the view's background was created from, as Robolectric records
     * it, so a test can tell which status background the screen chose.
     */
    static int latar(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void loadGroupsBasketsAndFillsCards() {
        // INV1003 has two baskets, and the first holds two products. The card and row values below
        // come from the server's reply for it.
        DetailTransaksi detail = bukaDetail("INV1003");
        assertEquals(2, detail.getListKeranjang().size());
        assertEquals(2, detail.getListKeranjang().get(0).getProdukArrayList().size());
        View kartu = kartu(detail, 0);
        assertEquals("Ekspedisi : JNE", teks(kartu, R.id.detail_ekspedisi));
        assertEquals("Ongkir : Rp 25.000", teks(kartu, R.id.detail_harga_ongkir));
        assertEquals("Kecamatan Sukajadi, Bandung, Provinsi Jawa Barat (Kode Pos 40162)", teks(kartu, R.id.txt_lokasi_kirim));
        assertEquals("Gudang 11", teks(kartu, R.id.txt_nama_pemesan));
        assertEquals("0227654321", teks(kartu, R.id.txt_no_hp));
        View baris = produk(kartu, 0);
        // The product name must be cut to exactly 90 characters, counting the three trailing dots.
        assertEquals(90, teks(baris, R.id.txt_trans_produk).length());
        assertTrue(teks(baris, R.id.txt_trans_produk).startsWith("Kemeja Flanel Lengan Panjang") && teks(baris, R.id.txt_trans_produk).endsWith("..."));
        assertEquals("Kaos Kaki", teks(produk(kartu, 1), R.id.txt_trans_produk));
        assertEquals("1", teks(baris, R.id.txt_trans_qty));
        assertEquals("Rp 50.000", teks(baris, R.id.txt_trans_harga));
        // A product without a note shows a dash.
        assertEquals("-", teks(baris, R.id.txt_trans_produknote));
        assertEquals("#INV1003", detail.getSupportActionBar().getTitle());
        assertEquals("Di update pada 2026-12-01 10:00:00", detail.tanggal.getText().toString());
        assertEquals("BCA 1234567890 a.n. Toko Ixvefen", detail.txt_detail_rek.getText().toString());
        // The progress bar is hidden once the reply has been shown.
        assertEquals(View.GONE, detail.progressBar.getVisibility());

        // A basket of INV1006 shows this fixed text in place of a delivery location.
        assertEquals("Produk Digital", teks(kartu(bukaDetail("INV1006"), 0), R.id.txt_lokasi_kirim));
    }

    @Test
    public void productRowsShowVariantCashbackAndMember() {
        // INV1001's variant values appear one per line as "name : value". INV1002's extra note
        // appears as written.
        assertEquals("Warna : Krem\nUkuran : 32", teks(produk(kartu(bukaDetail("INV1001"), 0), 0), R.id.txt_trans_produknote_tambahan));
        View polos = produk(kartu(bukaDetail("INV1002"), 0), 0);
        assertEquals("Motif. Garis, Polos.", teks(polos, R.id.txt_trans_produknote_tambahan));
        // Without cashback or member discount, both of these views are hidden.
        assertEquals(View.GONE, polos.findViewById(R.id.txt_trans_cashback).getVisibility());
        assertEquals(View.GONE, polos.findViewById(R.id.linier_trans_produkship).getVisibility());

        View kartu = kartu(bukaDetail("INV1007"), 0);
        View baris = produk(kartu, 0);
        assertEquals("Pembelian produk ini mendapatkan cashback senilai Rp 5.000\nCashback akan ditambahkan ke saldo anda setelah transaksi selesai.",
                teks(baris, R.id.txt_trans_cashback));
        // Member discounts show the level name and a negative amount, both on the product row and
        // for the card's shipping.
        assertEquals("Gold : -Rp 5.000", teks(baris, R.id.txt_trans_produkship));
        assertEquals("Gold : -Rp 2.000", teks(kartu, R.id.membership_detail_ongkir));
    }

    @Test
    public void recycledRowsDropThePreviousMemberLineAndPicture() {
        // Takes a card holder that has already shown a member shipping line.
        RecyclerView kartu = bukaDetail("INV1007").findViewById(R.id.rv_list_keranjang);
        RecyclerView.ViewHolder member = kartu.getChildViewHolder(kartu.getChildAt(0));
        RecyclerView lain = bukaDetail("INV1003").findViewById(R.id.rv_list_keranjang);
        // Binding another basket into that holder, as RecyclerView does when it reuses one, must
        // hide the member line again. Otherwise the line left visible by the earlier bind would
        // show on the wrong card.
        lain.getAdapter().onBindViewHolder(member, 1);
        assertEquals(View.GONE, member.itemView.findViewById(R.id.membership_detail_ongkir).getVisibility());

        RecyclerView baris = lain.getChildAt(0).findViewById(R.id.rv_list_keranjang);
        RecyclerView.ViewHolder produk = baris.getChildViewHolder(baris.getChildAt(0));
        ImageView gambar = produk.itemView.findViewById(R.id.gambar_produk_transaksi);
        // A picture is set by hand before rebinding. The bind must clear it, so no earlier
        // product's image stays on the new row.
        gambar.setImageResource(R.drawable.progress_image);
        baris.getAdapter().onBindViewHolder(produk, 1);
        assertEquals(null, gambar.getDrawable());
    }

    @Test
    public void totalsCountSignedMemberAmountsUniqueCodeAndVoucher() {
        DetailTransaksi detail = bukaDetail("INV1007");
        assertEquals("Rp 100.000", detail.txt_trans_totalbelanja.getText().toString());
        assertEquals("Rp 20.000", detail.txt_trans_ongkir.getText().toString());
        // Each member line ends with a newline, including the last one.
        assertEquals("Produk : -Rp 5.000\nOngkir : -Rp 2.000\n", detail.txt_total_membership.getText().toString());
        assertEquals("Rp 50", detail.txt_total_kodeunik.getText().toString());
        assertEquals("-Rp 10.000", detail.txt_voucher_trans.getText().toString());
        // 100000 + 20000 - 10000 - 5000 - 2000 + 50
        assertEquals("Rp 103.050", detail.txt_total_pembayaran.getText().toString());
        // The voucher section shows only when there is a voucher. INV1001 below has no voucher and
        // no member discount, so both sections are hidden.
        assertEquals(View.VISIBLE, detail.linier_voucher.getVisibility());

        DetailTransaksi otomatis = bukaDetail("INV1001");
        assertEquals("Rp 178.123", otomatis.txt_total_pembayaran.getText().toString());
        assertEquals(View.GONE, otomatis.linier_total_membership.getVisibility());
        assertEquals(View.GONE, otomatis.linier_voucher.getVisibility());
    }

    @Test
    public void unknownTransactionClosesAndNoNumberSendsNothing() {
        // An unknown number closes the screen and shows the not-found toast.
        assertTrue(bukaDetail("INV9999").isFinishing());
        assertEquals("Data transaksi tidak ditemukan", ShadowToast.getTextOfLatestToast());

        long sebelum = server.count("riwayat_transaksi/get_detail_transaksi.php");
        // Built with no Intent extra, so there is no payment number to ask for.
        DetailTransaksi kosong = Robolectric.buildActivity(DetailTransaksi.class).setup().get();
        // Runs half a second of frames. A request sent in that time would be in the log, so an
        // unchanged count shows none was sent, and the title keeps its waiting text.
        ShopServer.jalankan(500);
        assertEquals(sebelum, server.count("riwayat_transaksi/get_detail_transaksi.php"));
        assertEquals("Silahkan tunggu...", kosong.getSupportActionBar().getTitle());
    }

    @Test
    public void addressCardCopiesAndDeliveryCardOpensTheRoute() {
        DetailTransaksi detail = bukaDetail("INV1003");
        assertEquals(View.VISIBLE, detail.cardview_kirimke.getVisibility());
        // The copied text is the location line, the street line, a blank line, then the orderer's
        // name and phone.
        detail.findViewById(R.id.btn_copyalamat).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Kecamatan Coblong, Bandung, Provinsi Jawa Barat (Kode Pos 40132)\nAlamat : Jl. Merdeka No. 10\n\n"
                + "Nama pemesan : Budi Santoso\nNo.HP : 081234567890", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        DetailTransaksi delivery = bukaDetail("INV1005");
        // A delivery transaction swaps the shipping address card for the delivery card.
        assertEquals(View.GONE, delivery.cardview_kirimke.getVisibility());
        assertEquals(View.VISIBLE, delivery.card_delivery_detail.getVisibility());
        assertEquals("Nama Penerima : Rina", teks(delivery.card_delivery_detail, R.id.nama_pemesan_delivery));
        delivery.findViewById(R.id.btn_copyalamat2).performClick();
        assertEquals("Jl. Dago No. 5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The route button starts a view Intent for a directions URL built from the origin and
        // destination coordinates.
        delivery.findViewById(R.id.btn_maps).performClick();
        Intent peta = shadowOf(delivery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, peta.getAction());
        assertEquals("https://www.google.com/maps/dir/?api=1&origin=-6.9147,107.6098&destination=-6.8850,107.6130", peta.getDataString());
    }

    @Test
    public void dropshipShowsSenderAndProfitOnlyWhenResellerAmountsAddUp() {
        DetailTransaksi detail = bukaDetail("INV1007");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linier_dropship).getVisibility());
        // Read through the decor view because teks needs a View root.
        assertEquals("Toko Sari", teks(detail.getWindow().getDecorView(), R.id.txt_nama_dropship));
        assertEquals("082233334444", teks(detail.getWindow().getDecorView(), R.id.txt_hp_dropship));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.Linier_keuntunganship).getVisibility());
        assertEquals("Rp 10.000", teks(detail.getWindow().getDecorView(), R.id.txt_keuntunganship));

        // Without a dropship sender the section stays hidden.
        assertEquals(View.GONE, bukaDetail("INV1003").findViewById(R.id.linier_dropship).getVisibility());
    }

    @Test
    public void statusPicksStepperStateColoursAndBackgrounds() {
        DetailTransaksi dikirim = bukaDetail("INV1003");
        assertEquals(View.VISIBLE, dikirim.state_transaksi.getVisibility());
        CharSequence langkah = dikirim.state_transaksi.getText();
        // DIKIRIM puts the stepper on its second step. The first step is done (check mark), the
        // second is current (dot) and the third is still to come (ring).
        assertTrue(langkah.toString(), langkah.toString().contains("\u2713 Diproses  \u25CF Dikirim  \u25CB Diterima"));
        ForegroundColorSpan[] warna = ((Spanned) langkah).getSpans(0, langkah.length(), ForegroundColorSpan.class);
        // In the stepper stub, done steps take the foreground colour, so the screen must have set
        // that colour to green_trans.
        assertEquals(dikirim.getResources().getColor(R.color.green_trans), warna[0].getForegroundColor());
        assertEquals("LUNAS", dikirim.txt_status_bayar.getText().toString());
        assertEquals("DIKIRIM", dikirim.txt_status_kirim.getText().toString());
        assertEquals(R.drawable.diterima_text_background, latar(dikirim.txt_status_bayar));
        assertEquals(R.drawable.diterima_text_background, latar(dikirim.txt_status_kirim));

        DetailTransaksi diterima = bukaDetail("INV1007");
        assertTrue(diterima.state_transaksi.getText().toString().contains("\u25CF Diterima"));

        DetailTransaksi pending = bukaDetail("INV1002");
        // An unpaid transaction hides the stepper and shows the unpaid section instead, with the
        // pending background on its payment status.
        assertEquals(View.GONE, pending.state_transaksi.getVisibility());
        assertEquals(View.VISIBLE, pending.linier_belum_bayar.getVisibility());
        assertEquals(R.drawable.pending_text_background, latar(pending.txt_status_bayar));

        DetailTransaksi cod = bukaDetail("INV1004");
        // A COD transaction uses a five-step stepper and is on its first step. Its payment status
        // reads DI KONFIRMASI.
        assertEquals("\u25CF Dikonfirmasi  \u25CB Diproses  \u25CB Dikirim  \u25CB Lunas  \u25CB Selesai", cod.state_transaksi.getText().toString());
        assertEquals("DI KONFIRMASI", cod.txt_status_bayar.getText().toString());
        assertEquals(R.drawable.proses_text_background, latar(cod.txt_status_bayar));
        // The first span covers the current step, which the stub colours with the current-state
        // description colour, here blue_trans.
        assertEquals(dikirim.getResources().getColor(R.color.blue_trans),
                ((Spanned) cod.state_transaksi.getText()).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
    }

    @Test
    public void productStatusesShowOnlyWhenTheyDiffer() {
        DetailTransaksi digital = bukaDetail("INV1006");
        // showAllStatus is true for INV1006, so each product row shows its own payment and
        // delivery status.
        assertTrue(digital.showAllStatus());
        View baris = produk(kartu(digital, 0), 1);
        assertEquals(View.VISIBLE, baris.findViewById(R.id.linier_status_digital).getVisibility());
        assertEquals("LUNAS", teks(baris, R.id.txt_status_bayar_digital));
        assertEquals("DIPROSES", teks(baris, R.id.txt_status_kirim_digital));
        assertEquals(R.drawable.proses_text_background, latar(baris.findViewById(R.id.txt_status_kirim_digital)));
        // The first product's delivery status uses the selesai background, while the second
        // product's uses the proses one.
        assertEquals(R.drawable.selesai_text_background, latar(produk(kartu(digital, 0), 0).findViewById(R.id.txt_status_kirim_digital)));

        DetailTransaksi sama = bukaDetail("INV1003");
        // When a product's statuses match the transaction's, its own status row stays hidden.
        assertEquals(View.GONE, produk(kartu(sama, 0), 0).findViewById(R.id.linier_status_digital).getVisibility());
    }

    @Test
    public void swipeReloadsWithoutDoublingAndUpCloses() throws Exception {
        DetailTransaksi detail = bukaDetail("INV1003");
        long sebelum = server.count("riwayat_transaksi/get_detail_transaksi.php");
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling that
        // listener directly runs the same refresh a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(detail.swipe_container)).onRefresh();
        // Waits first for the new request to be logged, then until the latest dialog is no longer
        // showing.
        ShopServer.tunggu(() -> server.count("riwayat_transaksi/get_detail_transaksi.php") > sebelum);
        ShopServer.tunggu(() -> !ShadowDialog.getLatestDialog().isShowing());
        // There are still two baskets and three products after the reload, so the new reply
        // replaces the lists rather than adding to them.
        assertEquals(2, detail.getListKeranjang().size());
        assertEquals(3, detail.getListKeranjang().get(0).getProdukArrayList().size() + detail.getListKeranjang().get(1).getProdukArrayList().size());
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.rv_list_keranjang)).getAdapter().getItemCount());

        // The Up button finishes the activity.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }
}
