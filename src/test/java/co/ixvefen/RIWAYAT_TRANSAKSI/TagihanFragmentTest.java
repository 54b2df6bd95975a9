/*
 * Launches MainActivity with an id_user in the shared settings and checks the bills list it fills
 * from the server. The checks cover the rows' number and date, the click that opens
 * DetailTransaksi with the payment number, and the empty state whose text can come from the
 * teks_icon setting. buka writes the setting, builds the activity and waits until the progress bar
 * p is hidden.
 */
package co.ixvefen.RIWAYAT_TRANSAKSI;

import static co.ixvefen.ShopServer.teks;
import static co.ixvefen.ShopServer.tunggu;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import co.ixvefen.MainActivity;
import co.ixvefen.R;
import co.ixvefen.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import co.ixvefen.ShopServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bills list, from the launcher: MainActivity, TransaksiFragment, TagihanFragment. */
@RunWith(RobolectricTestRunner.class)
public class TagihanFragmentTest {
    @ClassRule
    public static ShopServer server = new ShopServer();

    /** Opens the launcher and waits until the reply is in, i.e. the progress bar is hidden. */
    static MainActivity buka(String id_user) {
        ShopServer.pengaturan().putString("id_user", id_user).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tunggu(() -> main.findViewById(R.id.p).getVisibility() == View.GONE);
        tunggu(() -> true); // one more frame lays the rows out
        return main;
    }

    @Test
    public void unpaidBillsAreListedAndOpenTheirDetail() {
        MainActivity main = buka("1");
        RecyclerView daftar = main.findViewById(R.id.rv_proses);
        // User 1 has two unpaid bills, so two rows are laid out and the empty state stays hidden.
        assertEquals(2, daftar.getChildCount());
        assertEquals("#INV1001", teks(daftar.getChildAt(0), R.id.txt_nomor_tagihan));
        assertEquals("2026-12-01 10:00:00", teks(daftar.getChildAt(0), R.id.txt_tanggal_tagihan));
        assertEquals("#INV1002", teks(daftar.getChildAt(1), R.id.txt_nomor_tagihan));
        assertEquals(View.GONE, main.findViewById(R.id.proses_nodata).getVisibility());

        // Clicking a row must start DetailTransaksi and pass that row's number under
        // nomor_pembayaran, the same extra bukaDetail uses.
        daftar.getChildAt(1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailTransaksi.class.getName(), detail.getComponent().getClassName());
        assertEquals("INV1002", detail.getStringExtra("nomor_pembayaran"));
    }

    @Test
    public void noBillsShowTheEmptyStateOrTheStoreBranding() {
        // With no teks_icon setting, the empty state shows its built-in text and the cart picture.
        ShopServer.pengaturan().remove("teks_icon").commit();
        MainActivity main = buka("2");
        assertEquals(View.VISIBLE, main.findViewById(R.id.proses_nodata).getVisibility());
        assertEquals("Belum ada tagihan", teks(main.getWindow().getDecorView(), R.id.textView40));
        ImageView ikon = main.findViewById(R.id.imageView17);
        assertEquals(R.drawable.shoppingcart, shadowOf(ikon.getDrawable()).getCreatedFromResId());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv_proses)).getChildCount());

        // The setting holds JSON, and its txt_13 field replaces the empty-state text on the next
        // launch.
        ShopServer.pengaturan().putString("teks_icon", "{\"txt_13\":\"Belum ada pesanan, yuk belanja\"}").commit();
        assertEquals("Belum ada pesanan, yuk belanja", teks(buka("2").getWindow().getDecorView(), R.id.textView40));
    }
}
