/*
 * Binds a list of carts, each a New_MultiKeranjangClass, to cards. Each card holds a nested
 * RecyclerView of that cart's products through New_Recycler_Produk. Binding also hands the card's
 * holder back to its cart object, so code outside the adapter can fill the card's courier
 * spinners, shipping cost and totals later. The adapter keeps the activity and the list reference
 * it was given, and changes to that list show only after the usual notify calls.
 */
package co.ixvefen.KONFIRMASI.MULTI_NEW.OBJECT_MULTI_NEW;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.ixvefen.R;

import java.util.ArrayList;

/**
 * Outer list with one card per cart. Each card hosts its own nested product list.
 */
public class New_Recycler_Keranjang extends RecyclerView.Adapter<New_Recycler_Keranjang.ViewHolder> {

    private Activity activity;
    /**
     * Shared with the caller, not copied; the holders are set on these same items.
     */
    private ArrayList<New_MultiKeranjangClass> rvData;

    public New_Recycler_Keranjang(Activity activity, ArrayList<New_MultiKeranjangClass> rvData) {
        this.activity = activity;
        this.rvData = rvData;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_konfirmasi, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        // A fresh inner adapter and layout manager are made on every bind, so a recycled card
        // always shows the current cart's products.
        New_Recycler_Produk adapterProduk = new New_Recycler_Produk(activity, rvData.get(i).getMultiProdukCheckouts());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        holder.rv_list_produk_transaksi.setLayoutManager(layoutManager);
        // Tells the nested list that its own size won't change with its contents, so item changes
        // don't force a relayout of it.
        holder.rv_list_produk_transaksi.setHasFixedSize(true);
        holder.rv_list_produk_transaksi.setAdapter(adapterProduk);
        // Storing the holder lets other code reach this card's spinners and totals. Because
        // holders are reused, two carts can end up referencing the same holder.
        rvData.get(i).setHolder(holder);
    }

    @Override
    public int getItemCount() {
        // One card per cart.
        return rvData.size();
    }

    /**
     * Ids equal positions, so they shift whenever the list changes order.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView rv_list_produk_transaksi;
        /**
         * Public so that the cart object holding this holder can write shipping and totals text.
         */
        public TextView ongkir_keranjang, total_keranjang, biaya_membership_multi_keranjang;
        /**
         * The adapter leaves these unfilled; they are filled through the holder stored on the
         * cart.
         */
        public Spinner spinner_ekspedisi, spinner_ongkir;
        public LinearLayout linier_ekspedisi_card;
        TextView biaya_tambahan;

        ViewHolder(View itemView) {
            super(itemView);

            rv_list_produk_transaksi = itemView.findViewById(R.id.rv_list_produk_transaksi);
            ongkir_keranjang = itemView.findViewById(R.id.ongkir_keranjang);
            total_keranjang = itemView.findViewById(R.id.total_keranjang);
            spinner_ekspedisi = itemView.findViewById(R.id.spinner_ekspedisi);
            spinner_ongkir = itemView.findViewById(R.id.spinner_ongkir);
            linier_ekspedisi_card = itemView.findViewById(R.id.linier_ekspedisi_card);

            biaya_tambahan = itemView.findViewById(R.id.biaya_tambahan);
            biaya_membership_multi_keranjang = itemView.findViewById(R.id.biaya_membership_multi_keranjang);
        }
    }
}
