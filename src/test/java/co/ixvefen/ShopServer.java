/*
 * A JUnit rule that runs the Python shop server as a child process and records every line it
 * prints after its start banner. It also holds static helpers that tests use to open screens and
 * wait. before starts the process and blocks on the first line; a daemon thread then appends each
 * later line to requests, which count and dapat search. tunggu advances the Robolectric main
 * looper in 16 ms steps until a condition holds or ten seconds of real time pass, and bukaDetail
 * and jalankan build on it. tahan and lepas pause and resume the process.
 */
package co.ixvefen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ixvefen.KONFIRMASI.MULTI_NEW.KonfirmasiTransaksiMulti;
import co.ixvefen.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts a fresh stubs/shop_server.py for a test class (@ClassRule) or a test (@Rule) and stops it
 * after; keeps the request lines it logs. Also the tests' way to wait for replies.
 */
public class ShopServer extends ExternalResource {
    private Process process;
    /**
     * The reader thread appends while test threads stream and search this list.
     * CopyOnWriteArrayList lets them iterate over a snapshot without a
     * ConcurrentModificationException.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    @Override
    protected void before() throws Exception {
        // Error output is merged into the same stream, so it also lands in requests. If error
        // output comes first, it fails the banner check.
        process = new ProcessBuilder("python3", "stubs/shop_server.py").redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Blocks until the server prints its first line. Null means the process ended before
        // writing anything.
        String first = out.readLine();
        if (first == null || !first.startsWith("shop server on")) {
            fail("shop server did not start: " + first);
        }
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    requests.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        // As a daemon, the reader does not keep the JVM alive. After destroy the stream ends,
        // readLine returns null and the loop exits.
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    protected void after() {
        // Sends the stop signal, then waitFor blocks until the process has exited. An interrupt
        // abandons the wait.
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException ignored) {
        }
    }

    /** Holds the server's replies (the process is paused) until lepas(), as a slow network would. */
    public void tahan() throws Exception {
        // SIGSTOP freezes the server, so requests are accepted by the kernel but get no reply
        // until lepas sends SIGCONT.
        new ProcessBuilder("kill", "-STOP", String.valueOf(process.pid())).start().waitFor();
    }

    public void lepas() throws Exception {
        new ProcessBuilder("kill", "-CONT", String.valueOf(process.pid())).start().waitFor();
    }

    /** Whether the server logged this request line; its log is read on another thread, so wait a moment. */
    public boolean dapat(String line) throws InterruptedException {
        // Polls every 10 ms for up to 2 s for an exact line match, and returns false if the line
        // never appears.
        for (long akhir = System.currentTimeMillis() + 2000; !requests.contains(line) && System.currentTimeMillis() < akhir; ) {
            Thread.sleep(10);
        }
        return requests.contains(line);
    }

    /** The logged requests to one path, e.g. "transaksi/get_ekspedisi.php". */
    public long count(String path) {
        // Only POST lines count. The space after the path keeps "a.php" from also matching
        // "a.php2".
        return requests.stream().filter(line -> line.startsWith("POST " + path + " ")).count();
    }

    /**
     * Runs the main looper until the condition holds, as replies arrive from the server. The clock
     * moves a frame at a time, so lists lay out as they would on a device.
     */
    public static void tunggu(BooleanSupplier kondisi) {
        long akhir = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass runs 16 ms of the main looper's clock before checking the condition. At
            // least one frame always runs, which is why tunggu(() -> true) lays out one more
            // frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (kondisi.getAsBoolean()) {
                return;
            }
            // The limit is real time, not looper time, because replies arrive from the server
            // process.
            if (System.currentTimeMillis() > akhir) {
                fail("timed out waiting for the screen");
            }
            try {
                // The real-time pause gives the network threads time to deliver replies while the
                // looper clock stands still.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Opens the checkout while the server holds its replies, as a network slower than a frame would. */
    public KonfirmasiTransaksiMulti bukaKonfirmasi(String id_user, boolean saldo, boolean libur) throws Exception {
        // All three settings are written before the activity is built. tahan then holds the
        // server, so no reply can arrive during setup. After lepas, the replies are handled by a
        // later tunggu.
        pengaturan().putString("id_user", id_user).putBoolean("saldo", saldo).putBoolean("libur", libur).commit();
        tahan();
        KonfirmasiTransaksiMulti konfirmasi = Robolectric.buildActivity(KonfirmasiTransaksiMulti.class).setup().get();
        lepas();
        return konfirmasi;
    }

    /** Opens the detail of a transaction and waits until its baskets are shown (or it closes). */
    public static DetailTransaksi bukaDetail(String nomor_pembayaran) {
        DetailTransaksi detail = Robolectric.buildActivity(DetailTransaksi.class,
                new Intent().putExtra("nomor_pembayaran", nomor_pembayaran)).setup().get();
        // Stops when the screen closes (unknown number) or the first basket card is laid out. If
        // neither happens within ten seconds, the test fails.
        tunggu(() -> detail.isFinishing() || ((RecyclerView) detail.findViewById(R.id.rv_list_keranjang)).getChildCount() > 0);
        return detail;
    }

    public static String teks(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lets the screen run for a while, as replies that should not come would have come by then. */
    public static void jalankan(long ms) {
        long akhir = System.currentTimeMillis() + ms;
        // The condition ignores the screen, so frames keep running until ms of real time have
        // passed. Since each pass sleeps 20 ms, jalankan(500) runs at most about 25 frames.
        tunggu(() -> System.currentTimeMillis() > akhir);
    }

    /** The settings that sign-in and the store settings would write. */
    public static SharedPreferences.Editor pengaturan() {
        // Mode 0 is MODE_PRIVATE. Each call returns a new editor, so callers must commit what they
        // put.
        return RuntimeEnvironment.getApplication().getSharedPreferences(GueUtils.PREFS, 0).edit();
    }
}
