/*
 * Exercises the actions of the transaction detail screen through bukaDetail against a fresh
 * ShopServer for each test. The tests cover confirming receipt, paying, manual and automatic
 * payment confirmation, cancelling, copying the payment number, the auto-cancel countdown and the
 * CounterClass it uses, and the tracking dialog and digital serial numbers. Each test clicks
 * through the UI, waits with tunggu for the server reply to show up, and checks both the screen
 * and the exact request the server got.
 */
package co.ixvefen.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI;

import static co.ixvefen.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksiTest.kartu;
import static co.ixvefen.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksiTest.produk;
import static co.ixvefen.ShopServer.bukaDetail;
import static co.ixvefen.ShopServer.teks;
import static co.ixvefen.ShopServer.tunggu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import co.ixvefen.FRAGMENT_UTAMA.DATA_TAMPILAN.onTickFlashHappend;
import co.ixvefen.KONFIRMASI.CounterClass;
import co.ixvefen.KONFIRMASI.KonfirmasiPembayaran;
import co.ixvefen.KONFIRMASI.Transaksi_Dibuat;
import co.ixvefen.R;
import co.ixvefen.RIWAYAT_TRANSAKSI.DialogLacak;
import co.ixvefen.ShopServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The actions of the detail screen, the countdown, tracking and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class DetailTransaksiAksiTest {
    /**
     * A per-test rule, unlike the class rules elsewhere, so request counts start at zero in each
     * test.
     */
    @Rule
    public ShopServer server = new ShopServer();

    /**
     * Reads the text of the first item of the primary clip, which is what the copy actions put
     * there.
     */
    static String klip(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Reads the current visibility of the cancel item in the options menu that Robolectric built.
     */
    static boolean menuBatal(DetailTransaksi detail) {
        return shadowOf(detail).getOptionsMenu().findItem(R.id.batalkan_pesanan).isVisible();
    }

    @Test
    public void confirmReceiptSendsAksi1AndShowsTheNewStatus() throws Exception {
        DetailTransaksi detail = bukaDetail("INV1003");
        assertFalse(menuBatal(detail));
        detail.findViewById(R.id.btn_konfirmasi).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirmation dialog names the product and ends with "dan barang lainnya" when there
        // is more than one product.
        assertTrue(teks(dialog.getWindow().getDecorView(), R.id.nama_barang_add3).endsWith("Warna Merah Hitam Ukuran XL Untuk Pria Dewasa dan barang lainnya"));
        dialog.findViewById(R.id.tutup_btn).performClick();
        assertFalse(dialog.isShowing());
        // Closing the dialog with tutup_btn must send no action request.
        assertEquals(0, server.count("riwayat_transaksi/aksi_transaksi.php"));

        detail.findViewById(R.id.btn_konfirmasi).performClick();
        Dialog konfirmasi = ShadowDialog.getLatestDialog();
        konfirmasi.findViewById(R.id.konfirmasi_btn).performClick();
        // The wait ends only after the reply has been applied and the shipping status reads
        // DITERIMA.
        tunggu(() -> detail.txt_status_kirim.getText().toString().equals("DITERIMA"));
        assertFalse(konfirmasi.isShowing());
        assertEquals(View.GONE, detail.btn_konfirmasi.getVisibility());
        assertTrue(server.dapat("POST riwayat_transaksi/aksi_transaksi.php {\"aksi\": \"1\", \"nomor_pembayaran\": \"INV1003\"}"));
        // The expected text includes its trailing space.
        assertEquals("Konfirmasi terima barang berhasil dilakukan ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payAndManualConfirmationScreens() throws Exception {
        DetailTransaksi detail = bukaDetail("INV1002");
        // An unpaid order, INV1002, shows the plain "Konfirmasi" button.
        assertEquals("Konfirmasi", teks(detail.linier_belum_bayar, R.id.detail_konfirmasi));
        detail.findViewById(R.id.detail_bayar).performClick();
        Intent bayar = shadowOf(detail).getNextStartedActivity();
        assertEquals(Transaksi_Dibuat.class.getName(), bayar.getComponent().getClassName());
        assertEquals("detail", bayar.getStringExtra("dari"));
        Transaksi_Dibuat dibuat = Robolectric.buildActivity(Transaksi_Dibuat.class, bayar).setup().get();
        // The bank line fills in only after the payment screen's own request returns, so the test
        // waits for it.
        tunggu(() -> teks(dibuat.getWindow().getDecorView(), R.id.txt_bank).length() > 0);
        assertEquals("INV1002", teks(dibuat.getWindow().getDecorView(), R.id.txt_nomor_pembayaran));
        assertEquals("BCA 1234567890 a.n. Toko Ixvefen", teks(dibuat.getWindow().getDecorView(), R.id.txt_bank));

        detail.findViewById(R.id.detail_konfirmasi).performClick();
        Intent manual = shadowOf(detail).getNextStartedActivity();
        // The manual confirmation screen receives the bank text as an extra instead of loading it
        // again.
        assertEquals("BCA 1234567890 a.n. Toko Ixvefen", manual.getStringExtra("nama_bank"));
        KonfirmasiPembayaran pembayaran = Robolectric.buildActivity(KonfirmasiPembayaran.class, manual).setup().get();
        assertEquals("BCA 1234567890 a.n. Toko Ixvefen", teks(pembayaran.getWindow().getDecorView(), R.id.txt_bank));
        pembayaran.findViewById(R.id.btn_konfirmasi_bayar).performClick();
        tunggu(pembayaran::isFinishing);
        assertEquals("Konfirmasi pembayaran berhasil dikirim", ShadowToast.getTextOfLatestToast());
        // A fresh detail screen shows the new payment status from the server.
        assertEquals("DI KONFIRMASI", bukaDetail("INV1002").txt_status_bayar.getText().toString());

        // a second confirmation finds nothing pending: the server refuses, the screen stays
        KonfirmasiPembayaran lagi = Robolectric.buildActivity(KonfirmasiPembayaran.class, manual).setup().get();
        lagi.findViewById(R.id.btn_konfirmasi_bayar).performClick();
        tunggu(() -> "Konfirmasi pembayaran gagal dilakukan".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(lagi.isFinishing());
    }

    @Test
    public void automaticConfirmationSendsAksi0ThenThanksAndReloads() throws Exception {
        DetailTransaksi detail = bukaDetail("INV1001");
        Button konfirmasi = detail.findViewById(R.id.detail_konfirmasi);
        // INV1001 shows the automatic confirmation button instead.
        assertEquals("Konfirmasi Otomatis", konfirmasi.getText().toString());
        konfirmasi.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.konfir_klik).performClick();
        tunggu(() -> detail.txt_status_bayar.getText().toString().equals("DI KONFIRMASI"));
        assertTrue(server.dapat("POST riwayat_transaksi/aksi_transaksi.php {\"aksi\": \"0\", \"nomor_pembayaran\": \"INV1001\"}"));
        // Automatic confirmation reloads in place and opens no other activity.
        assertNull(shadowOf(detail).getNextStartedActivity());
        boolean terimakasih = false;
        // All shown dialogs are scanned, because the confirmation dialog may still be the latest
        // one. The thank-you AlertDialog only has to be among them and still showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            terimakasih |= dialog instanceof AlertDialog && dialog.isShowing()
                    && teks(dialog.getWindow().getDecorView(), android.R.id.message).equals("Terimakasih, kami akan memeriksa pembayaran anda");
        }
        assertTrue(terimakasih);
    }

    @Test
    public void cancelIsOfferedOnlyWhileAllowedAndReloadsCancelled() throws Exception {
        DetailTransaksi detail = bukaDetail("INV1002");
        // INV1002 still allows cancelling, so the cancel menu item is visible.
        assertTrue(menuBatal(detail));
        shadowOf(detail).clickMenuItem(R.id.batalkan_pesanan);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tunggu(() -> detail.txt_status_bayar.getText().toString().equals("DI BATALKAN"));
        assertEquals("Pesanan berhasil dibatalkan", ShadowToast.getTextOfLatestToast());
        assertEquals("DI BATALKAN", detail.txt_status_kirim.getText().toString());
        // Once cancelled, the order no longer offers the cancel item.
        assertFalse(menuBatal(detail));

        assertTrue(menuBatal(bukaDetail("INV1004")));
        DetailTransaksi dikirim = bukaDetail("INV1003");
        // Calling cancelOrder directly on a shipped order reaches the server, which refuses it,
        // and the failure toast is shown.
        dikirim.cancelOrder(false);
        tunggu(() -> "Pesanan gagal dibatalkan".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void copyPaymentNumberFromTheMenu() throws Exception {
        DetailTransaksi detail = bukaDetail("INV1003");
        shadowOf(detail).clickMenuItem(R.id.copy_nomorbayar);
        assertEquals("INV1003", klip(detail));
        assertEquals("Nomor pembayaran telah dicopy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoCancelCountsDownBeforeTheDeadlineAndCancelsPastIt() throws Exception {
        // With a large jam_batal the deadline is far off, so the screen shows a countdown instead
        // of cancelling.
        ShopServer.pengaturan().putString("pengaturan_lanjutan", "{\"auto_batal\":true,\"jam_batal\":100000}").commit();
        ActivityController<DetailTransaksi> layar = Robolectric.buildActivity(DetailTransaksi.class,
                new Intent().putExtra("nomor_pembayaran", "INV1001")).setup();
        DetailTransaksi detail = layar.get();
        tunggu(() -> detail.linier_autobatal.getVisibility() == View.VISIBLE);
        String awal = detail.txt_batalcounter.getText().toString();
        // Hours are not limited to two digits, while minutes and seconds stay between 00 and 59.
        assertTrue(awal, awal.matches("\\d+:[0-5]\\d:[0-5]\\d"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String lanjut = detail.txt_batalcounter.getText().toString();
        assertNotEquals(awal, lanjut);
        // After destroy, another 3 s leaves the text unchanged and no cancel request is sent, so
        // the countdown stops with the screen.
        layar.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(lanjut, detail.txt_batalcounter.getText().toString());
        assertEquals(0, server.count("riwayat_transaksi/batalkan_transkasi.php"));

        // With jam_batal 1 the same order is past its deadline on opening, so the screen cancels
        // it and hides the countdown.
        ShopServer.pengaturan().putString("pengaturan_lanjutan", "{\"auto_batal\":true,\"jam_batal\":1}").commit();
        DetailTransaksi lewat = bukaDetail("INV1001");
        tunggu(() -> lewat.txt_status_bayar.getText().toString().equals("DI BATALKAN"));
        assertEquals("Pesanan otomatis dibatalkan kerena telah melewati batas waktu", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, lewat.linier_autobatal.getVisibility());
    }

    @Test
    public void counterDeadlineAndFormat() throws Exception {
        // The first argument is hours from the start time. 10:00 plus 2 hours is 12:00, so
        // 11:59:59 is still before the deadline (1), 12:00:00 has reached it (0), and an
        // unparsable start gives -1.
        assertEquals(1, new CounterClass(2, "2026-12-01 10:00:00", "2026-12-01 11:59:59").initCounter());
        assertEquals(0, new CounterClass(2, "2026-12-01 10:00:00", "2026-12-01 12:00:00").initCounter());
        assertEquals(-1, new CounterClass(2, "kemarin", "2026-12-01 12:00:00").initCounter());

        // The start time equals now, so the countdown begins at the full 25 hours.
        CounterClass counter = new CounterClass(25, "2026-12-01 10:00:00", "2026-12-01 10:00:00");
        List<String> ticks = new ArrayList<>();
        counter.setCounter(new onTickFlashHappend() {
            @Override
            public void onTick(String t) {
                ticks.add(t);
            }

            @Override
            public void onFinised() {
                ticks.add("selesai");
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The first tick shows the full time and the next is one second less.
        assertEquals("25:00:00", ticks.get(0));
        assertEquals("24:59:59", ticks.get(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(25));
        // After the full 25 hours the last callback is onFinised.
        assertEquals("selesai", ticks.get(ticks.size() - 1));
    }

    @Test
    public void trackingDialogAndDigitalSerials() throws Exception {
        DetailTransaksi detail = bukaDetail("INV1003");
        View kartu = kartu(detail, 0);
        assertEquals("JNE0012345", teks(kartu, R.id.txt_nomor_resi));
        // The second card hides its tracking number row.
        assertEquals(View.GONE, kartu(detail, 1).findViewById(R.id.linier_nomor_resi).getVisibility());
        kartu.findViewById(R.id.btn_cek_resi).performClick();
        // The dialog is added under the tag "LACAK" and receives the card's basket number.
        tunggu(() -> detail.getSupportFragmentManager().findFragmentByTag("LACAK") != null);
        DialogLacak lacak = (DialogLacak) detail.getSupportFragmentManager().findFragmentByTag("LACAK");
        assertEquals("K1003", lacak.requireArguments().getString("nomor_keranjang"));
        tunggu(() -> lacak.getView() != null && !teks(lacak.getView(), R.id.txt_riwayat).isEmpty());
        assertTrue(teks(lacak.getView(), R.id.txt_produk).startsWith("Kemeja Flanel Lengan Panjang"));
        // Each product name is followed by ", ", so the list ends with a trailing comma and space.
        assertTrue(teks(lacak.getView(), R.id.txt_produk).endsWith(", Kaos Kaki, "));
        assertEquals("Kurir : JNE", teks(lacak.getView(), R.id.txt_kurir));
        assertEquals("No. Resi : JNE0012345", teks(lacak.getView(), R.id.txt_resi));
        // The two history rows from the server are joined with a newline in reply order.
        assertEquals("2026-12-02 08:00 Paket diterima di gudang Bandung\n2026-12-03 14:20 Paket dalam perjalanan ke Jakarta",
                teks(lacak.getView(), R.id.txt_riwayat));

        DetailTransaksi belum = bukaDetail("INV1007");
        kartu(belum, 0).findViewById(R.id.btn_cek_resi).performClick();
        tunggu(() -> belum.getSupportFragmentManager().findFragmentByTag("LACAK") != null);
        View dialog = belum.getSupportFragmentManager().findFragmentByTag("LACAK").getView();
        tunggu(() -> !teks(dialog, R.id.txt_riwayat).isEmpty());
        // INV1007 has no tracking rows, so the dialog shows the fallback text.
        assertEquals("Data pelacakan belum tersedia", teks(dialog, R.id.txt_riwayat));

        DetailTransaksi digital = bukaDetail("INV1006");
        View satu = kartu(digital, 1);
        // A digital card with one product shows that product's serial in the tracking row, and its
        // button copies the serial instead of opening tracking.
        assertEquals("SN-CCC-333", teks(satu, R.id.txt_nomor_resi));
        assertEquals("Copy Serial Number", teks(satu, R.id.btn_cek_resi));
        satu.findViewById(R.id.btn_cek_resi).performClick();
        assertEquals("SN-CCC-333", klip(digital));
        View banyak = kartu(digital, 0);
        // A digital card with several products hides the shared row. Each product row shows its
        // own serial and has its own copy button.
        assertEquals(View.GONE, banyak.findViewById(R.id.linier_nomor_resi).getVisibility());
        assertEquals("SN-BBB-222", teks(produk(banyak, 1), R.id.resi_txt));
        produk(banyak, 0).findViewById(R.id.copy_resi).performClick();
        assertEquals("SN-AAA-111", klip(digital));
    }
}
