/*
 * Launches one screen for manual inspection and prints it. jalankan commits the settings first,
 * then builds the chosen activity. tampilkan lets the server replies arrive and dumps the latest
 * toast and the view tree. cetak walks that tree depth-first and prints visible text only,
 * indenting the rows of each RecyclerView.
 */
package co.ixvefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ixvefen.KONFIRMASI.MULTI_NEW.KonfirmasiTransaksiMulti;
import co.ixvefen.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, to try the app by hand; not in the default test run. With stubs/shop_server.py
 * running, it writes the settings that sign-in and the store would (-Did_user=1, -Dlibur, -Dsaldo,
 * -Dpengaturan_lanjutan, -Dteks_icon), opens -Dlayar=main (default), detail (with
 * -Dnomor_pembayaran) or konfirmasi, lets the replies arrive and prints what the screen shows. From
 * the bills list it opens the first bill's detail too.
 */
@RunWith(RobolectricTestRunner.class)
public class Mulai {
    @Test
    public void jalankan() {
        // Boolean.getBoolean is true only when the property is set to "true", so omitting -Dlibur
        // or -Dsaldo stores false. id_user defaults to "1" and pengaturan_lanjutan to "none".
        SharedPreferences.Editor pengaturan = ShopServer.pengaturan()
                .putString("id_user", System.getProperty("id_user", "1"))
                .putBoolean("libur", Boolean.getBoolean("libur"))
                .putBoolean("saldo", Boolean.getBoolean("saldo"))
                .putString("pengaturan_lanjutan", System.getProperty("pengaturan_lanjutan", "none"));
        // teks_icon is written only when it is given, so otherwise the settings keep any value
        // already stored.
        if (System.getProperty("teks_icon") != null) {
            pengaturan.putString("teks_icon", System.getProperty("teks_icon"));
        }
        // Committed before any activity is built, so the screens read these values during setup.
        pengaturan.commit();

        // Any value other than "detail" or "konfirmasi" falls through to the main screen.
        String layar = System.getProperty("layar", "main");
        if (layar.equals("detail")) {
            tampilkan(Robolectric.buildActivity(DetailTransaksi.class,
                    new Intent().putExtra("nomor_pembayaran", System.getProperty("nomor_pembayaran", ""))).setup().get());
        } else if (layar.equals("konfirmasi")) {
            tampilkan(Robolectric.buildActivity(KonfirmasiTransaksiMulti.class).setup().get());
        } else {
            Activity main = tampilkan(Robolectric.buildActivity(MainActivity.class).setup().get());
            RecyclerView tagihan = main.findViewById(R.id.rv_proses);
            // The check runs after tampilkan has waited 3000 ms, so rows are present only if the
            // bills reply has arrived.
            if (tagihan.getChildCount() > 0) {
                tagihan.getChildAt(0).performClick();
                // The intent that the row click starts is reused to build the detail screen, so it
                // gets the same extras the app would pass.
                Intent detail = shadowOf(main).getNextStartedActivity();
                tampilkan(Robolectric.buildActivity(DetailTransaksi.class, detail).setup().get());
            }
        }
    }

    private static Activity tampilkan(Activity activity) {
        ShopServer.jalankan(3000);
        System.out.println("\n== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : ""));
        // ShadowToast is not reset between screens, so the toast printed here may be from an
        // earlier screen in the same run.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        cetak(activity.getWindow().getDecorView(), "");
        return activity;
    }

    /** Each visible text, [button] and list row. */
    private static void cetak(View view, String indent) {
        // GONE and INVISIBLE both stop the walk, so nothing under a hidden view is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button extends TextView, so buttons pass this check and then get brackets. Empty texts
        // print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Continuation lines of multi-line text get the same indent as the first line.
            String teks = ((TextView) view).getText().toString().replace("\n", "\n" + indent);
            System.out.println(indent + (view instanceof Button ? "[" + teks + "]" : teks));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Only direct children of a RecyclerView get a numbered "baris" header starting at
                // 1, and they are indented four more spaces. Children of other groups keep the
                // parent's indent.
                if (view instanceof RecyclerView) {
                    System.out.println(indent + "- baris " + (i + 1));
                }
                cetak(group.getChildAt(i), view instanceof RecyclerView ? indent + "    " : indent);
            }
        }
    }
}
