/*
 * Binds each cart of a transaction to a card showing its courier, shipping cost, destination,
 * sender name, phone and optional membership shipping text, with a nested RecycleTransaksiProduk
 * list for the cart's products. The cart list is not copied: every count and bind reads
 * DetailTransaksi.getListKeranjang() again, so that list is the shared state the adapter depends
 * on. How the number under the cart header behaves depends on the cart type. For a physical
 * shipment, the first product's number opens a DialogLacak tracking dialog. For a digital cart
 * with exactly one product, it becomes a serial number with a copy button. For a digital cart with
 * several products, the header is hidden and each product row shows its own number.
 */
package co.ixvefen.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.ixvefen.GueUtils;
import co.ixvefen.R;
import co.ixvefen.RIWAYAT_TRANSAKSI.DialogLacak;

import es.dmoral.toasty.Toasty;

public class RecycleTransaksiKeranjang extends RecyclerView.Adapter<RecycleTransaksiKeranjang.ViewHolder> {

    /**
     * Supplies the cart list, the fragment manager and the clipboard service; activity is only the
     * context for the layout manager and the toast.
     */
    DetailTransaksi detailTransaksi;
    Activity activity;
    public RecycleTransaksiKeranjang(final DetailTransaksi detailTransaksi, final Activity activity) {
        this.detailTransaksi = detailTransaksi;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_transaksi_keranjang, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
         // getKeranjang is called again on every use below, so each call reads the current list at
         // this position.
         if (getKeranjang(position) != null) {
            final RecycleTransaksiProduk recycleTransaksiProduk = new RecycleTransaksiProduk(
                    getKeranjang(position).getProdukArrayList(), detailTransaksi);
            // A courier name exactly equal to "PRODUK DIGITAL" marks a digital cart. The
            // comparison is case-sensitive.
            if (!getKeranjang(position).getEkspedisi().equals("PRODUK DIGITAL")) {
                // In a physical cart, product rows never show their own number, because any number
                // is shown once at cart level.
                recycleTransaksiProduk.setShowResiTransaksi(false);
                // Only the first product's number is checked, so the cart's product list must not
                // be empty. The text "null" counts as no number, the same as an empty string.
                if (!getKeranjang(position).getProdukArrayList().get(0).getNomor_resi().equals("null")
                        && !getKeranjang(position).getProdukArrayList().get(0).getNomor_resi().equals("")) {
                    holder.txt_nomor_resi.setText(getKeranjang(position).getProdukArrayList().get(0).getNomor_resi());
                    holder.linier_nomor_resi.setVisibility(View.VISIBLE);
                    holder.btn_cek_resi.setText("Cek Resi");
                    holder.btn_cek_resi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position captured at bind time is used, so the click reads
                            // whatever cart is at that index when it happens.
                            showLacakResi(position);
                        }
                    });
                } else { //JIKA RESI KOSONG DAN BUKAN PRODUK DIGITAL. MAKA KOLOM NOMOR RESI TIDAK MUNCUL
                    holder.linier_nomor_resi.setVisibility(View.GONE);
                }
            } else {
                if (getKeranjang(position).getProdukArrayList().size() == 1) { //JIKA PRODUK DIGITAL DAN PRODUK HANYA 1
                    if (!getKeranjang(position).getProdukArrayList().get(0).getNomor_resi().equals("null")
                            && !getKeranjang(position).getProdukArrayList().get(0).getNomor_resi().equals("")) {
                        //JIKA NOMOR SERI TIDAK NULL, MAKA NOMOR SERI AKAN MUNCUL
                        holder.txt_nomor_resi.setText(getKeranjang(position).getProdukArrayList().get(0).getNomor_resi());
                        holder.linier_nomor_resi.setVisibility(View.VISIBLE);
                        holder.btn_cek_resi.setText("Copy Serial Number");
                        holder.btn_cek_resi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Copies the text currently shown in txt_nomor_resi, which is the
                                // first product's serial set just above.
                                ClipboardManager clipboard = (ClipboardManager) detailTransaksi.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("clipboard",
                                        holder.txt_nomor_resi.getText().toString());
                                clipboard.setPrimaryClip(clip);
                                Toasty.success(activity, "Nomor serial telah dicopy", Toast.LENGTH_LONG, true).show();
                            }
                        });
                    } else { //JIKA NOMOR SERI NULL, MAKA NOMOR SERI AKAN DISEMBUNYIKAN
                        holder.linier_nomor_resi.setVisibility(View.GONE);
                    }
                } else { //JIKA PRODUK DIGITAL DAN PRODUK MORE THAN 1
                    // With several digital products, each row shows its own serial and copy
                    // button, so the single cart-level field is hidden.
                    recycleTransaksiProduk.setShowResiTransaksi(true);
                    holder.linier_nomor_resi.setVisibility(View.GONE);
                }
            }

            // A new layout manager and a new product adapter are attached on every bind, replacing
            // the nested list wholesale.
            holder.rv_list_keranjang.setLayoutManager(new LinearLayoutManager(activity));
            holder.rv_list_keranjang.setAdapter(recycleTransaksiProduk);
            holder.detail_ekspedisi.setText("Ekspedisi : " + getKeranjang(position).getEkspedisi());
            // The numeric cost is turned into a String first, because GueUtils.getAngkaHarga
            // formats a String.
            holder.detail_harga_ongkir.setText("Ongkir : " +
                    GueUtils.getAngkaHarga(String.valueOf(
                            getKeranjang(position).getOngkos_kirim())));
            // This check uses the province, not the courier, though both compare against the same
            // "PRODUK DIGITAL" text.
            if (getKeranjang(position).getProvinsi().equals("PRODUK DIGITAL")) {
                holder.txt_lokasi_kirim.setText("Produk Digital");
            } else {
                // For example, kecamatan "A", kota "B", provinsi "C" and kode pos "12345" give
                // "Kecamatan A, B, Provinsi C (Kode Pos 12345)".
                holder.txt_lokasi_kirim.setText("Kecamatan " + getKeranjang(position).getKecamatan() + ", " +
                        getKeranjang(position).getKota() + ", Provinsi " +
                        getKeranjang(position).getProvinsi() + " (Kode Pos " +
                        getKeranjang(position).getKode_pos() + ")");
            }
            holder.txt_nama_pemesan.setText(getKeranjang(position).getNama_pengirim());
            holder.txt_no_hp.setText(getKeranjang(position).getNo_hp());

             // The membership shipping text is shown only for a cart that has it, and hidden
             // otherwise.
             if (getKeranjang(position).getStringOngkirMembership() != null) {
                 holder.membership_detail_ongkir.setVisibility(View.VISIBLE);
                 holder.membership_detail_ongkir.setText(getKeranjang(position).getStringOngkirMembership());
             } else {
                 holder.membership_detail_ongkir.setVisibility(View.GONE);
             }
        }
    }
    /**
     * Opens the tracking dialog for the cart at position. It passes the cart number, the names of
     * the cart's products, the first product's number and the courier as Bundle arguments.
     */
    public void showLacakResi(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("nomor_keranjang", getKeranjang(position).getNomor_keranjang());
        String nomor_keranjang = getKeranjang(position).getNomor_keranjang();
        StringBuilder list_produk = new StringBuilder();
        // Only products whose own cart number equals this cart's are listed, and each name is
        // followed by ", ". For example, matching products "Kaos" and "Topi" give "Kaos, Topi, ".
        for (int j = 0; j < getKeranjang(position).getProdukArrayList().size(); j++) {
            if (nomor_keranjang.equals(getKeranjang(position).getProdukArrayList().get(j).getNomor_keranjang())) {
                list_produk.append(getKeranjang(position).getProdukArrayList().get(j).getNama_barang());
                list_produk.append(", ");
            }
        }
        bundle.putString("list_produk", list_produk.toString());
        // As in onBindViewHolder, the tracking number comes from the first product only.
        bundle.putString("resi", getKeranjang(position).getProdukArrayList().get(0).getNomor_resi());
        bundle.putString("kurir", getKeranjang(position).getEkspedisi());
        FragmentManager fm = detailTransaksi.getSupportFragmentManager();
        DialogLacak lacakDialog = new DialogLacak();
        lacakDialog.setArguments(bundle);
        lacakDialog.show(fm, "LACAK");
    }

    /**
     * There is no bounds check, so position must be valid for the list as it is at call time.
     */
    private list_keranjang getKeranjang(int position) {
        return detailTransaksi.getListKeranjang().get(position);
    }

    @Override
    public int getItemCount() {
        return detailTransaksi.getListKeranjang().size();
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position itself, so an item's ID changes when earlier carts are inserted
        // or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every cart uses the same card layout, so one constant view type is enough.
        return 1;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView rv_list_keranjang;
        TextView detail_ekspedisi;
        TextView detail_harga_ongkir;
        TextView txt_nomor_resi;
        Button btn_cek_resi;
        TextView txt_lokasi_kirim;
        TextView txt_nama_pemesan;
        TextView txt_no_hp;
        LinearLayout linier_nomor_resi;
        TextView membership_detail_ongkir;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rv_list_keranjang = itemView.findViewById(R.id.rv_list_keranjang);
            detail_ekspedisi = itemView.findViewById(R.id.detail_ekspedisi);
            detail_harga_ongkir = itemView.findViewById(R.id.detail_harga_ongkir);
            txt_nomor_resi = itemView.findViewById(R.id.txt_nomor_resi);
            btn_cek_resi = itemView.findViewById(R.id.btn_cek_resi);
            txt_lokasi_kirim = itemView.findViewById(R.id.txt_lokasi_kirim);
            txt_nama_pemesan = itemView.findViewById(R.id.txt_nama_pemesan);
            txt_no_hp = itemView.findViewById(R.id.txt_no_hp);
            linier_nomor_resi = itemView.findViewById(R.id.linier_nomor_resi);
            membership_detail_ongkir = itemView.findViewById(R.id.membership_detail_ongkir);
        }
    }
}
