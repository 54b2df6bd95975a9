/*
 * Binds each product of one cart to a row showing its name, image, quantity, total price, note,
 * cashback message, variant text and membership benefit. Depending on two switches, a row can also
 * show its own tracking or serial number with a copy button, and payment and shipping status
 * badges. The parent cart adapter sets showResiTransaksi before attaching this adapter. The status
 * badges follow DetailTransaksi.showAllStatus() and are evaluated after the number section. Each
 * badge background is found by matching the raw status text against fixed status arrays whose
 * indexes line up with parallel drawable arrays.
 */
package co.ixvefen.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.ixvefen.GueUtils;
import co.ixvefen.R;

import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecycleTransaksiProduk extends RecyclerView.Adapter<RecycleTransaksiProduk.ViewHolder> {

    /**
     * Read on every bind. With the default false, the per-row number and the status block are
     * hidden unless showAllStatus brings the status block back.
     */
    Boolean showResiTransaksi = false;

    /**
     * These status texts must match the backend values exactly, including case and spaces. Index i
     * of each status array selects index i of its drawable array.
     */
    private final String[] list_bayar = {"pending", "Di Konfirmasi", "Lunas", "Di Batalkan"};
    private final String[] list_kirim = {"belum diproses", "diproses", "dikirim", "diterima", "selesai", "Di Batalkan"};
    /**
     * Must keep the same length and order as list_bayar. For example, "Lunas" at index 2 selects
     * diterima_text_background.
     */
    private final int[] list_warna_bayar = {R.drawable.pending_text_background, R.drawable.proses_text_background, R.drawable.diterima_text_background, R.drawable.return_text_background};
    /**
     * Parallel to list_kirim: "dikirim" (index 2) and "diterima" (index 3) share the same
     * background.
     */
    private final int[] list_warna_kirim = {R.drawable.pending_text_background, R.drawable.proses_text_background, R.drawable.diterima_text_background, R.drawable.diterima_text_background, R.drawable.selesai_text_background, R.drawable.return_text_background};

    ArrayList<list_produk> list_produk;
    DetailTransaksi detailTransaksi;

    public RecycleTransaksiProduk(ArrayList<list_produk> list_produk, final DetailTransaksi detailTransaksi) {
        this.list_produk = list_produk;
        this.detailTransaksi = detailTransaksi;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_transaksi_produk, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Names longer than 90 characters keep their first 87 characters plus "...", so the result
        // is exactly 90. A 100-character name shows its first 87 characters followed by the dots.
        if (list_produk.get(position).getNama_barang().length() > 90) {
            holder.txt_trans_produk.setText(list_produk.get(position).getNama_barang().substring(0, 87) + "...");
        } else {
            holder.txt_trans_produk.setText(list_produk.get(position).getNama_barang());
        }

        if (getShowResiTransaksi()) {
            // The text "null" is treated as no number. When there is no number, both the label and
            // the number row are hidden.
            if (!list_produk.get(position).getNomor_resi().equals("null") && !list_produk.get(position).getNomor_resi().equals("")) {
                holder.serial_number_text.setVisibility(View.VISIBLE);
                holder.linier_nomor_resi.setVisibility(View.VISIBLE);
                holder.resi_txt.setText(list_produk.get(position).getNomor_resi());
                holder.copy_resi.setVisibility(View.VISIBLE);
                holder.copy_resi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager) detailTransaksi.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the text currently displayed in resi_txt, which is this row's
                        // number.
                        ClipData clip = ClipData.newPlainText("Copied resi", holder.resi_txt.getText().toString());
                        clipboard.setPrimaryClip(clip);
                        Toasty.success(detailTransaksi, "Nomor resi telah dicopy", Toast.LENGTH_LONG, true).show();

                    }
                });
            } else {
                holder.serial_number_text.setVisibility(View.GONE);
                holder.linier_nomor_resi.setVisibility(View.GONE);
            }
        } else {
            // The status block is hidden here but may be made visible again by the showAllStatus
            // check below, which runs afterwards.
            holder.linier_nomor_resi.setVisibility(View.GONE);
            holder.linier_status_digital.setVisibility(View.GONE);
        }

        // The badges show the status in upper case, but the background lookup uses the original
        // text. For example, "pending" shows "PENDING" on pending_text_background.
        if (detailTransaksi.showAllStatus()) {
            holder.linier_status_digital.setVisibility(View.VISIBLE);
            holder.txt_status_bayar_digital.setText(list_produk.get(position).getStatus_bayar().toUpperCase());
            holder.txt_status_kirim_digital.setText(list_produk.get(position).getStatus_pengiriman().toUpperCase());
            setStatusBackground(holder, list_produk.get(position).getStatus_bayar(), list_produk.get(position).getStatus_pengiriman());
        }

        // The image is loaded only for a real URL. An empty value or the text "null" clears the
        // ImageView.
        if (!list_produk.get(position).getUrl_gambar_barang().equals("") && !list_produk.get(position).getUrl_gambar_barang().equals("null"))
            Picasso.with(detailTransaksi).load(list_produk.get(position).getUrl_gambar_barang()).into(holder.gambar_produk_transaksi);
        else {
            // Cancelling stops an earlier load for this recycled ImageView from filling it later
            // with another product's image.
            Picasso.with(detailTransaksi).cancelRequest(holder.gambar_produk_transaksi);
            holder.gambar_produk_transaksi.setImageDrawable(null);
        }
        holder.txt_trans_qty.setText(list_produk.get(position).getJumlah_barang());
        holder.txt_trans_harga.setText(GueUtils.getAngkaHarga(String.valueOf(list_produk.get(position).getTotal_harga())));
        // An empty note or the text "null" is shown as "-".
        if (!list_produk.get(position).getCatatan().equals("null") && !list_produk.get(position).getCatatan().equals("")) {
            holder.txt_trans_produknote.setText(list_produk.get(position).getCatatan());
        } else {
            holder.txt_trans_produknote.setText("-");
        }

        // getCashback is a JSONObject here, and length() counts its keys. A null or key-less
        // object hides the cashback line.
        if (list_produk.get(position).getCashback() != null && list_produk.get(position).getCashback().length() > 0) {
            setCashbackInfo(holder.txt_trans_cashback, list_produk.get(position).getCashback());
        } else {
            holder.txt_trans_cashback.setVisibility(View.GONE);
        }

        // The extra note is JSON turned into readable text by dataTambahan. An empty value or the
        // text "null" hides it.
        if (!list_produk.get(position).getCatatan_tambahan().equals("") && !list_produk.get(position).getCatatan_tambahan().equals("null")) {
            holder.txt_trans_produknote_tambahan.setText(dataTambahan(list_produk.get(position).getCatatan_tambahan()));
            holder.txt_trans_produknote_tambahan.setVisibility(View.VISIBLE);
        } else {
            holder.txt_trans_produknote_tambahan.setVisibility(View.GONE);
        }

        // Menampilkan data benefit member
        if (list_produk.get(position).getStringMembership() != null) {
            holder.linier_trans_produkship.setVisibility(View.VISIBLE);
            holder.txt_trans_produkship.setText(list_produk.get(position).getStringMembership());
        } else {
            holder.linier_trans_produkship.setVisibility(View.GONE);
        }
    }
    /**
     * A status of exactly "belum_terima" shows the pending-cashback message. Any other value,
     * including a missing status (optString returns ""), shows the already-credited message. Both
     * messages format hasil_cashback as a price.
     */
    private void setCashbackInfo(TextView textView, JSONObject cashback) {
        textView.setVisibility(View.VISIBLE);
        if (cashback.optString("status").equals("belum_terima")) {
            textView.setText("Pembelian produk ini mendapatkan cashback senilai "+ GueUtils.getAngkaHarga(cashback.optString("hasil_cashback")) +"\nCashback akan ditambahkan ke saldo anda setelah transaksi selesai.");
        } else {
            textView.setText("Cashback senilai "+ GueUtils.getAngkaHarga(cashback.optString("hasil_cashback")) +" telah ditambahkan ke saldo anda.");
        }
    }

    /**
     * Scans both arrays and applies the drawable at each matching index. A status that is not in
     * its array sets no background.
     */
    private void setStatusBackground(ViewHolder holder, String statusBayar, String statusKirim) {
        for (int i = 0; i < list_bayar.length; i++) {
            if (list_bayar[i].equals(statusBayar))
                holder.txt_status_bayar_digital.setBackgroundResource(list_warna_bayar[i]);
        }
        for (int i = 0; i < list_kirim.length; i++) {
            if (list_kirim[i].equals(statusKirim))
                holder.txt_status_kirim_digital.setBackgroundResource(list_warna_kirim[i]);
        }
    }

    /**
     * Turns variant JSON into one line of text, in one of two formats. For example,
     * {"nama_var":"Rasa","opsi":["A","B"]} becomes "Rasa. A, B.", and
     * {"warna":"Merah","ukuran":"L"} becomes "Warna : Merah" then a newline and "Ukuran : L".
     * Invalid JSON, or JSON with none of these keys, returns "".
     */
    private String dataTambahan(String data) {
        String result = "";
        try {
            JSONObject jsonTambahan = new JSONObject(data);

            // nama_var is checked first, so when present, warna and ukuran are ignored.
            if (jsonTambahan.has("nama_var")) {
                StringBuilder value = new StringBuilder();
                value.append(jsonTambahan.optString("nama_var") + ". ");
                if (jsonTambahan.has("opsi")) {
                    for (int i = 0; i < jsonTambahan.getJSONArray("opsi").length(); i++) {
                        // Options are joined with ", " and the last one ends with ".".
                        if (i == jsonTambahan.getJSONArray("opsi").length() - 1) {
                            value.append(jsonTambahan.getJSONArray("opsi").optString(i) + ".");
                        } else {
                            value.append(jsonTambahan.getJSONArray("opsi").optString(i) + ", ");
                        }
                    }
                }
                result = value.toString();
            } else if (jsonTambahan.has("warna") || jsonTambahan.has("ukuran")) {
                StringBuilder value = new StringBuilder();

                if (jsonTambahan.has("warna"))
                    value.append("Warna : " + jsonTambahan.optString("warna"));
                // The newline goes in only when both parts exist, so a single part has no trailing
                // line break.
                if (jsonTambahan.has("warna") && jsonTambahan.has("ukuran"))
                    value.append("\n");

                if (jsonTambahan.has("ukuran")) {
                    value.append("Ukuran : " + jsonTambahan.optString("ukuran"));
                }
                result = value.toString();
            }
        } catch (Exception ignore) {
        }
        return result;
    }
    public Boolean getShowResiTransaksi() {
        return showResiTransaksi;
    }

    public void setShowResiTransaksi(Boolean showResiTransaksi) {
        this.showResiTransaksi = showResiTransaksi;
    }

    @Override
    public int getItemCount() {
        return list_produk.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_trans_produk;
        LinearLayout linier_nomor_resi;
        ImageView gambar_produk_transaksi;
        TextView txt_trans_qty;
        TextView txt_trans_harga;
        LinearLayout linier_trans_produkship;
        TextView txt_trans_produkship;
        TextView txt_trans_produknote;
        TextView txt_trans_produknote_tambahan;
        TextView txt_trans_cashback;
        TextView resi_txt;
        ImageButton copy_resi;

        LinearLayout linier_status_digital;
        TextView txt_status_bayar_digital;
        TextView txt_status_kirim_digital;
        TextView serial_number_text;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_trans_produk = itemView.findViewById(R.id.txt_trans_produk);
            linier_nomor_resi = itemView.findViewById(R.id.linier_nomor_resi);
            gambar_produk_transaksi = itemView.findViewById(R.id.gambar_produk_transaksi);
            txt_trans_qty = itemView.findViewById(R.id.txt_trans_qty);
            txt_trans_harga = itemView.findViewById(R.id.txt_trans_harga);
            linier_trans_produkship = itemView.findViewById(R.id.linier_trans_produkship);
            txt_trans_produkship = itemView.findViewById(R.id.txt_trans_produkship);
            txt_trans_produknote = itemView.findViewById(R.id.txt_trans_produknote);
            txt_trans_produknote_tambahan = itemView.findViewById(R.id.txt_trans_produknote_tambahan);
            txt_trans_cashback = itemView.findViewById(R.id.txt_trans_cashback);
            resi_txt = itemView.findViewById(R.id.resi_txt);
            copy_resi = itemView.findViewById(R.id.copy_resi);

            linier_status_digital = itemView.findViewById(R.id.linier_status_digital);
            txt_status_bayar_digital = itemView.findViewById(R.id.txt_status_bayar_digital);
            txt_status_kirim_digital = itemView.findViewById(R.id.txt_status_kirim_digital);
            serial_number_text = itemView.findViewById(R.id.serial_number_text);
        }
    }
}
