/*
 * Opens each screen against the ShopServer rule and uses reflection to check that every View field
 * it declares has been bound. semuaViewAda makes the check, and each test gets its screen by its
 * own route: the bills fragment through MainActivity, the detail screen, and the checkout screen.
 */
package co.ixvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import co.ixvefen.KONFIRMASI.MULTI_NEW.KonfirmasiTransaksiMulti;
import co.ixvefen.RIWAYAT_TRANSAKSI.TagihanFragment;

import java.lang.reflect.Field;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each screen opens against the server, and every view that it binds is in its layout. */
@RunWith(RobolectricTestRunner.class)
public class LayarTest {
    @ClassRule
    public static ShopServer server = new ShopServer();

    /**
     * Only fields declared on the screen's own class are checked, not inherited ones. A screen
     * with no View fields fails the final check, so the test cannot pass vacuously.
     */
    static void semuaViewAda(Object layar) throws Exception {
        int jumlah = 0;
        for (Field field : layar.getClass().getDeclaredFields()) {
            if (View.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                // The field name is the failure message, so a failing run names the view that was
                // left unbound.
                assertNotNull(field.getName(), field.get(layar));
                jumlah++;
            }
        }
        assertTrue(jumlah > 0);
    }

    @Test
    public void mainActivityShowsTheBillsList() throws Exception {
        // The user id is committed to the settings before the activity is built.
        ShopServer.pengaturan().putString("id_user", "1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment transaksi = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The bills fragment sits inside the fragment at android.R.id.content, so it is found
        // through that fragment's child manager.
        TagihanFragment tagihan = (TagihanFragment) transaksi.getChildFragmentManager().findFragmentById(R.id.frame_tagihan);
        semuaViewAda(tagihan);
    }

    @Test
    public void detailTransaksiBindsEveryView() throws Exception {
        semuaViewAda(ShopServer.bukaDetail("INV1003"));
    }

    @Test
    public void konfirmasiTransaksiMultiBindsEveryView() throws Exception {
        KonfirmasiTransaksiMulti konfirmasi = server.bukaKonfirmasi("1", false, false);
        // The fields are checked right after opening, before the cart reply is processed. The wait
        // below then confirms that the reply still builds three cards.
        semuaViewAda(konfirmasi);
        ShopServer.tunggu(() -> konfirmasi.getMultiKeranjangClass() != null);
        assertEquals(3, konfirmasi.getMultiKeranjangClass().size());
    }
}
