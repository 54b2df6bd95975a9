/*
 * Static helpers over the private "ixvefen" settings file, a rupiah formatter, a reply status
 * check and one shared ProgressDialog. The dialog is process-wide: showing a new one always
 * removes the old one first. HttpRequesterNew calls removeSimpleProgressDialog before it hands any
 * reply or failure to its listener. So a caller shows the dialog right after starting a request
 * and doesn't dismiss it itself.
 */
package co.ixvefen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.json.JSONObject;

/**
 * The app's settings (written by sign-in and by the store settings sync, which stand outside this
 * part of the app), price formatting, reply status and the one simple progress dialog.
 */
public class GueUtils {
    public static final String PREFS = "ixvefen";
    /**
     * Only one dialog exists at a time, and it keeps its activity referenced until it is removed.
     */
    private static ProgressDialog progressDialog;

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String id_user(Context ctx) {
        return prefs(ctx).getString("id_user", "");
    }

    /** True while the store is closed. */
    public static boolean getLibur(Context ctx) {
        return prefs(ctx).getBoolean("libur", false);
    }

    /** True when paying from the balance is on. */
    public static boolean getStatusSaldo(Context ctx) {
        return prefs(ctx).getBoolean("saldo", false);
    }

    /** JSON text of the advanced settings, e.g. {"auto_batal":true,"jam_batal":24}. */
    public static String getPengaturanLanjutan(Context ctx) {
        // Falls back to the text "none" rather than JSON when unset.
        return prefs(ctx).getString("pengaturan_lanjutan", "none");
    }

    /** "15000" gives "Rp 15.000"; the sign is left to the caller, so "-15000" gives it too. */
    public static String getAngkaHarga(String angka) {
        try {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setGroupingSeparator('.');
            // Example: "-15000" is parsed to -15000, abs gives 15000, and grouping with '.' gives
            // "15.000". Leading and trailing spaces are trimmed first.
            return "Rp " + new DecimalFormat("#,##0", symbols).format(Math.abs(Long.parseLong(angka.trim())));
        } catch (Exception e) {
            // Input that isn't numeric, or doesn't fit a long, is echoed unchanged: "abc" gives
            // "Rp abc", and null gives "Rp null".
            return "Rp " + angka;
        }
    }

    public static String getAngkaHargaMinus(String angka) {
        // Always prefixes "-": "2000" gives "-Rp 2.000". A negative input still gets a single
        // minus, since getAngkaHarga drops the sign.
        return "-" + getAngkaHarga(angka);
    }

    public static boolean cekStatusRespon(String response) {
        try {
            // Only a "status" of exactly "ok" counts. A missing status or a reply that isn't JSON
            // gives false.
            return new JSONObject(response).optString("status").equals("ok");
        } catch (Exception e) {
            return false;
        }
    }

    public static void showSimpleProgressDialog(Activity activity) {
        showSimpleProgressDialog(activity, null, "Loading...", false);
    }

    public static void showSimpleProgressDialog(Activity activity, String title, String message, boolean cancelable) {
        // Any earlier dialog is dismissed first, so two never stack.
        removeSimpleProgressDialog();
        // A finishing activity gets no dialog, and the field then stays null.
        if (!activity.isFinishing()) {
            progressDialog = ProgressDialog.show(activity, title, message, true, cancelable);
        }
    }

    public static void removeSimpleProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
            // its activity is already gone
        }
        // Cleared even when dismiss threw, so the next show starts fresh.
        progressDialog = null;
    }
}
