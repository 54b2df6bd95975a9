/*
 * Shows a payment number and bank from the launching intent. On a button tap it posts aksi "0"
 * with that number to aksi_transaksi. The progress dialog is shown right after the request starts,
 * and HttpRequesterNew removes it before onTaskCompleted runs. A reply with status ok shows a
 * success toast and closes the screen. Any other reply shows an error toast and leaves the screen
 * open for another try. A failed connection shows nothing.
 */
package co.ixvefen.KONFIRMASI;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.ixvefen.AsyncTaskCompleteListener;
import co.ixvefen.GueUtils;
import co.ixvefen.HttpRequesterNew;
import co.ixvefen.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

/**
 * Manual payment confirmation (extras nomor_pembayaran, nama_bank): its button tells the server
 * that the transfer was made (aksi "0").
 */
public class KonfirmasiPembayaran extends AppCompatActivity implements AsyncTaskCompleteListener {
    private String nomor_pembayaran;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pembayaran);
        // Kept in a field for the click handler, which sends it later.
        nomor_pembayaran = getIntent().getStringExtra("nomor_pembayaran");
        ((TextView) findViewById(R.id.txt_nomor_pembayaran)).setText(nomor_pembayaran);
        ((TextView) findViewById(R.id.txt_bank)).setText(getIntent().getStringExtra("nama_bank"));

        Button btn_konfirmasi_bayar = findViewById(R.id.btn_konfirmasi_bayar);
        // Forced visible here; Transaksi_Dibuat uses the same layout without touching this button.
        btn_konfirmasi_bayar.setVisibility(View.VISIBLE);
        btn_konfirmasi_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> param = new HashMap<>();
                param.put("url", getString(R.string.endpoint) + "riwayat_transaksi/aksi_transaksi.php");
                param.put("nomor_pembayaran", nomor_pembayaran);
                param.put("aksi", "0");
                new HttpRequesterNew(KonfirmasiPembayaran.this, param, 1, KonfirmasiPembayaran.this);
                // Showing the dialog after starting the request is fine: the reply is delivered
                // through the main thread, which is still busy with this click.
                GueUtils.showSimpleProgressDialog(KonfirmasiPembayaran.this);
            }
        });
    }

    @Override
    public void onTaskCompleted(String response, int task_id) {
        // Only status ok counts as sent.
        if (GueUtils.cekStatusRespon(response)) {
            Toasty.success(this, "Konfirmasi pembayaran berhasil dikirim", Toast.LENGTH_LONG, true).show();
            finish();
        } else {
            Toasty.error(this, "Konfirmasi pembayaran gagal dilakukan", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A failed connection gets no message; the dialog is already gone by then.
     */
    @Override
    public void onTimeOut() {
    }
}
