/*
 * Fills one row per New_MultiProdukClass inside a cart card. A row shows the name, quantity, an
 * optional unit-price line, note, weight, subtotal, a picture through Picasso and an HTML
 * membership line from MembershipClass.getInfoShip. Every optional view is set in both branches,
 * shown or hidden, set or cleared, so a recycled row never keeps the previous product's state.
 * Prices, weight and subtotal come already as text from the product object; this adapter only
 * places them and adds labels.
 */
package co.ixvefen.KONFIRMASI.MULTI_NEW.OBJECT_MULTI_NEW;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.ixvefen.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Nested list with one row per product inside a cart card.
 */
public class New_Recycler_Produk extends RecyclerView.Adapter<New_Recycler_Produk.ViewHolder> {

    private Activity activity;
    private ArrayList<New_MultiProdukClass> rvDataProduk;

    public New_Recycler_Produk(Activity activity, ArrayList<New_MultiProdukClass> rvDataProduk) {
        this.activity = activity;
        this.rvDataProduk = rvDataProduk;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_konfirmasi_produk, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {

        holder.judul_cart.setText(rvDataProduk.get(i).getNama_produk());
        // The quantity is shown as a plain number.
        holder.detail_jumlah.setText(String.valueOf(rvDataProduk.get(i).getJumlah_produk()));
        // With quantity 1 the unit price equals the subtotal, so the "price x qty" line is hidden.
        if (rvDataProduk.get(i).getJumlah_produk() == 1) {
            holder.harga_barang.setVisibility(View.GONE);
        }else{
            holder.harga_barang.setVisibility(View.VISIBLE);
            // The product's unit price text is followed by " x " and the quantity, for example " x
            // 3" for three items.
            holder.harga_barang.setText(rvDataProduk.get(i).getHarga_produkString()+" x "+rvDataProduk.get(i).getJumlah_produk());
        }
        // A note stored as the text "null" arrives here as "" and stays hidden.
        if (!rvDataProduk.get(i).getCatatan_cart().equals("")) {
            holder.catatan_txt.setVisibility(View.VISIBLE);
            holder.catatan_txt.setText(rvDataProduk.get(i).getCatatan_cart());
        } else {
            holder.catatan_txt.setVisibility(View.GONE);
        }

        // Appends "gr" to the product's weight text, so "500" becomes "500gr".
        holder.total_berat.setText(rvDataProduk.get(i).getTotalBeratString() + "gr");
        // The subtotal text is prefixed with "Sub total : ".
        holder.harga_produk_total.setText("Sub total : " + rvDataProduk.get(i).totalHargaProdukString());

        // No image load starts for an empty or "null" URL. A recycled row's previous picture is
        // cleared instead.
        if (!rvDataProduk.get(i).getGambar_produk().equals("") && !rvDataProduk.get(i).getGambar_produk().equals("null")) {
            // The placeholder shows until the picture arrives. Loading into the view replaces any
            // earlier request for the same view.
            Picasso.with(activity)
                    .load(rvDataProduk.get(i).getGambar_produk())
                    .placeholder(R.drawable.progress_image)
                    .into(holder.gambar_cart);
        } else {
            // Without the cancel, an earlier load still running for this recycled view could
            // finish and show another product's picture.
            Picasso.with(activity).cancelRequest(holder.gambar_cart);
            holder.gambar_cart.setImageDrawable(null);
        }

        //CEK Membership multi
        if (rvDataProduk.get(i).getMembershipClass() != null) {
            // The membership info is HTML markup. Without a membership the text is cleared.
            holder.biaya_membership_multi.setText(Html.fromHtml(rvDataProduk.get(i).getMembershipClass().getInfoShip()));
        } else {
            // Cleared so a recycled row loses the last product's membership text.
            holder.biaya_membership_multi.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return rvDataProduk.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, as in the outer cart list.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView judul_cart, detail_jumlah, harga_barang, total_berat, harga_produk_total, cashback_txt, catatan_txt, biaya_membership_multi;
        ImageView gambar_cart;

        ViewHolder(View itemView) {
            super(itemView);

            judul_cart = itemView.findViewById(R.id.judul_cart);
            detail_jumlah = itemView.findViewById(R.id.detail_jumlah);
            harga_barang = itemView.findViewById(R.id.harga_barang);
            total_berat = itemView.findViewById(R.id.total_berat);
            harga_produk_total = itemView.findViewById(R.id.harga_produk_total);
            gambar_cart = itemView.findViewById(R.id.gambar_cart);
            cashback_txt = itemView.findViewById(R.id.cashback_txt);
            catatan_txt = itemView.findViewById(R.id.catatan_txt);

            biaya_membership_multi = itemView.findViewById(R.id.biaya_membership_multi);
        }
    }
}
