/*
 * Shows the tracking of one basket in a dialog. onCreateView fills the courier, tracking number
 * and product text from the arguments, then sends the resi, kurir and nomor_keranjang to the
 * lacak_resi endpoint with task id 1. The reply comes back through onTaskCompleted, which turns
 * its "data" rows into one line each in txt_riwayat. The arguments bundle must be set before the
 * dialog is shown.
 */
package co.ixvefen.RIWAYAT_TRANSAKSI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import co.ixvefen.AsyncTaskCompleteListener;
import co.ixvefen.HttpRequesterNew;
import co.ixvefen.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tracking of one basket (args nomor_keranjang, list_produk, resi, kurir): the courier, the
 * tracking number, the products and the history that the server reports for them.
 */
public class DialogLacak extends DialogFragment implements AsyncTaskCompleteListener {
    /**
     * Kept as a field because the reply arrives after onCreateView has returned, and
     * onTaskCompleted writes into this view.
     */
    private TextView txt_riwayat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lacak, container, false);
        // requireArguments throws when no bundle was set, so callers must always supply the four
        // keys.
        Bundle args = requireArguments();
        ((TextView) view.findViewById(R.id.txt_kurir)).setText("Kurir : " + args.getString("kurir"));
        ((TextView) view.findViewById(R.id.txt_resi)).setText("No. Resi : " + args.getString("resi"));
        ((TextView) view.findViewById(R.id.txt_produk)).setText(args.getString("list_produk"));
        txt_riwayat = view.findViewById(R.id.txt_riwayat);

        HashMap<String, String> param = new HashMap<>();
        param.put("url", getString(R.string.endpoint) + "riwayat_transaksi/lacak_resi.php");
        param.put("resi", args.getString("resi"));
        param.put("kurir", args.getString("kurir"));
        param.put("nomor_keranjang", args.getString("nomor_keranjang"));
        // The request is started each time the view is created. Its reply and a timeout come back
        // to this fragment's listener methods.
        new HttpRequesterNew(requireActivity(), param, 1, this);
        return view;
    }

    @Override
    public void onTaskCompleted(String response, int task_id) {
        // Lines are built up here, so if parsing fails partway, the lines already appended are
        // still shown.
        StringBuilder riwayat = new StringBuilder();
        try {
            // A reply without a "data" array gives null, which skips the loop and leads to the
            // fallback text.
            JSONArray data = new JSONObject(response).optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject baris = data.getJSONObject(i);
                // Each row becomes "tanggal keterangan", and rows after the first start on a new
                // line, so there is no leading or trailing newline.
                riwayat.append(i > 0 ? "\n" : "").append(baris.optString("tanggal")).append(" ").append(baris.optString("keterangan"));
            }
        } catch (Exception ignored) {
        }
        // Both an empty list and an unparsable reply end here with the "not yet available"
        // message.
        txt_riwayat.setText(riwayat.length() > 0 ? riwayat.toString() : "Data pelacakan belum tersedia");
    }

    /**
     * A timeout changes nothing, so txt_riwayat keeps whatever its layout shows.
     */
    @Override
    public void onTimeOut() {
    }
}
