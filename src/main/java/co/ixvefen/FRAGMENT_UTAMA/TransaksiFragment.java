/*
 * Shows the user's unpaid bills. When the view is created, it attaches a child TagihanFragment
 * synchronously and then posts the user id to the get_tagihan endpoint. The reply arrives in
 * onTaskCompleted on the main thread. There the child first gets hideTagihan, then either an
 * adapter over the "data" array or an empty-state message. Tapping a row in that adapter starts
 * DetailTransaksi with the row's payment number. A failed connection changes nothing on screen.
 */
package co.ixvefen.FRAGMENT_UTAMA;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.ixvefen.AsyncTaskCompleteListener;
import co.ixvefen.GueUtils;
import co.ixvefen.HttpRequesterNew;
import co.ixvefen.R;
import co.ixvefen.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import co.ixvefen.RIWAYAT_TRANSAKSI.TagihanFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The transactions tab. It holds the bills list (TagihanFragment) and fills it with the user's
 * unpaid transactions.
 */
public class TransaksiFragment extends Fragment implements AsyncTaskCompleteListener {
    /**
     * A new one is made in every onViewCreated, before the request is sent, so it is always set
     * when a reply arrives.
     */
    private TagihanFragment tagihanFragment;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transaksi, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        tagihanFragment = new TagihanFragment();
        // commitNow rather than commit, so the child is attached before any reply can call into
        // it.
        getChildFragmentManager().beginTransaction().replace(R.id.frame_tagihan, tagihanFragment).commitNow();

        HashMap<String, String> param = new HashMap<>();
        param.put("url", getString(R.string.endpoint) + "riwayat_transaksi/get_tagihan.php");
        // A user who hasn't signed in sends an empty id, because id_user falls back to "".
        param.put("id_user", GueUtils.id_user(requireActivity()));
        // Task id 1 is the only request made here, so onTaskCompleted never checks it.
        new HttpRequesterNew(requireActivity(), param, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int task_id) {
        // The reply can arrive after the fragment has left its activity, and requireActivity below
        // would throw then.
        if (!isAdded()) {
            return;
        }
        tagihanFragment.hideTagihan();
        JSONArray data = null;
        try {
            // A reply that isn't JSON, or has no "data" array, leaves data null and falls through
            // to the empty message.
            data = new JSONObject(response).optJSONArray("data");
        } catch (Exception ignored) {
        }
        // An empty array also counts as no bills.
        if (data != null && data.length() > 0) {
            tagihanFragment.setTagihanFragment(new Recycler_ListTransaksi(requireActivity(), data));
        } else {
            tagihanFragment.noDataTagihan("Belum ada tagihan");
        }
    }

    /**
     * On failure the list keeps whatever onViewCreated and the child set up.
     */
    @Override
    public void onTimeOut() {
    }

    /**
     * One row per unpaid transaction: "#nomor_pembayaran" and its date. A tap opens its detail.
     */
    public static class Recycler_ListTransaksi extends RecyclerView.Adapter<Recycler_ListTransaksi.ViewHolder> {
        private final Activity activity;
        private final JSONArray data;

        public Recycler_ListTransaksi(Activity activity, JSONArray data) {
            this.activity = activity;
            this.data = data;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_tagihan, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // optString gives "" for a missing key, so an entry without nomor_pembayaran shows
            // just "#" and passes "" to the detail screen.
            final JSONObject tagihan = data.optJSONObject(position);
            holder.txt_nomor_tagihan.setText("#" + tagihan.optString("nomor_pembayaran"));
            holder.txt_tanggal_tagihan.setText(tagihan.optString("tanggal"));
            // The listener captures this row's object, and a recycled holder gets a new listener
            // on every bind, so it never opens a stale row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, DetailTransaksi.class);
                    // DetailTransaksi receives only the payment number, under the extra
                    // nomor_pembayaran.
                    intent.putExtra("nomor_pembayaran", tagihan.optString("nomor_pembayaran"));
                    activity.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows the length of the array given at construction; the array is
            // read, not copied.
            return data.length();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView txt_nomor_tagihan, txt_tanggal_tagihan;

            ViewHolder(View itemView) {
                super(itemView);
                txt_nomor_tagihan = itemView.findViewById(R.id.txt_nomor_tagihan);
                txt_tanggal_tagihan = itemView.findViewById(R.id.txt_tanggal_tagihan);
            }
        }
    }
}
