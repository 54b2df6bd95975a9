/*
 * Shows a payment number from the intent right away, then fetches the transaction detail. The
 * receiving bank is filled in from the first data_transaksi entry. On a failed connection, or a
 * reply without that entry, the bank field keeps its layout text.
 */
package co.ixvefen.KONFIRMASI;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.ixvefen.AsyncTaskCompleteListener;
import co.ixvefen.HttpRequesterNew;
import co.ixvefen.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The payment screen of a transaction (extras nomor_pembayaran, dari): its payment number and the
 * bank that receives the transfer.
 */
public class Transaksi_Dibuat extends AppCompatActivity implements AsyncTaskCompleteListener {
    /**
     * A field because the reply fills it after onCreate.
     */
    private TextView txt_bank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pembayaran);
        String nomor_pembayaran = getIntent().getStringExtra("nomor_pembayaran");
        ((TextView) findViewById(R.id.txt_nomor_pembayaran)).setText(nomor_pembayaran);
        txt_bank = findViewById(R.id.txt_bank);

        HashMap<String, String> param = new HashMap<>();
        param.put("url", getString(R.string.endpoint) + "riwayat_transaksi/get_detail_transaksi.php");
        param.put("nomor_pembayaran", nomor_pembayaran);
        // No progress dialog is shown, so the screen stays usable while the request runs.
        new HttpRequesterNew(this, param, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int task_id) {
        try {
            // getJSONArray and getJSONObject throw on a missing or empty array, which leaves the
            // bank text unchanged. optString gives "" when bank_penerima is missing.
            txt_bank.setText(new JSONObject(response).getJSONArray("data_transaksi").getJSONObject(0).optString("bank_penerima"));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onTimeOut() {
    }
}
