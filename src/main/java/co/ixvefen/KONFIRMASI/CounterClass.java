/*
 * Computes the time left until a payment deadline once, at construction, and can then run an
 * Android CountDownTimer over it. initCounter reports whether the dates parsed and whether time
 * remains. setCounter counts down the stored sisa_ms as it is, so it belongs after a result of 1.
 * Both dates are read as UTC, so the device time zone doesn't affect their difference.
 */
package co.ixvefen.KONFIRMASI;

import android.os.CountDownTimer;

import co.ixvefen.FRAGMENT_UTAMA.DATA_TAMPILAN.onTickFlashHappend;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The payment deadline of a transaction: tgl_trans plus jam_batal hours, measured from
 * tgl_sekarang (the server's now). Dates are "yyyy-MM-dd HH:mm:ss".
 */
public class CounterClass {
    /**
     * Deadline minus the server's now, in milliseconds. It is negative once the deadline is past,
     * and stays 0 when parsing failed.
     */
    private long sisa_ms;
    private boolean tanggal_valid;
    private CountDownTimer countDownTimer;

    public CounterClass(int jam_batal, String tgl_trans, String tgl_sekarang) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Non-lenient, so an impossible date such as month 13 fails instead of rolling over.
            format.setLenient(false);
            // Example: tgl_trans at 10:00:00, jam_batal 24 and now at 09:00:00 the next day give
            // 24h minus 23h = 3,600,000 ms. The L keeps the multiplication in long.
            sisa_ms = format.parse(tgl_trans).getTime() + jam_batal * 3600000L - format.parse(tgl_sekarang).getTime();
            tanggal_valid = true;
        } catch (Exception e) {
            tanggal_valid = false;
        }
    }

    /** 1 while time remains, 0 once the deadline is past, -1 for dates that can't be read. */
    public int initCounter() {
        if (!tanggal_valid) {
            return -1;
        }
        return sisa_ms > 0 ? 1 : 0;
    }

    /** Counts down to the deadline: onTick("HH:mm:ss" left) each second, onFinised() at the end. */
    public void setCounter(final onTickFlashHappend listener) {
        // Cancels any running timer, so repeated calls never leave two counting.
        releaseCountDown();
        countDownTimer = new CountDownTimer(sisa_ms, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long detik = millisUntilFinished / 1000;
                // Example: 3,725,400 ms left gives detik 3725 and "01:02:05". Hours don't wrap at
                // 24, so 30 hours show as "30:00:00".
                listener.onTick(String.format(Locale.US, "%02d:%02d:%02d", detik / 3600, detik / 60 % 60, detik % 60));
            }

            @Override
            public void onFinish() {
                listener.onFinised();
            }
        }.start();
    }

    public void releaseCountDown() {
        if (countDownTimer != null) {
            // Does nothing if setCounter never ran. The field keeps the cancelled timer.
            countDownTimer.cancel();
        }
    }
}
