/*
 * Holds one product row of a transaction and works out the membership adjustment that applies to
 * it. The constructor fills the row's fixed fields; the cashback and membership array are attached
 * later through their setters. The static helpers first pick matching entries out of a membership
 * array, then sum them with signs, then format the sum as a label. The instance methods run that
 * same chain over this row's own membership array, keyed on its id_transaksi. Until
 * setJson_membership is called the array is null, so the row has no entries: the sum is 0 and the
 * label is null.
 */
package co.ixvefen.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI;

import co.ixvefen.GueUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One product row of a transaction, with its cashback and the transaction's membership entries
 * ({tipe_helper, nama_membership, jumlah, tipe_hitung, id_transaksi?, nomor_keranjang?}).
 */
public class list_produk {
    /**
     * Quantity is kept as a String as received, while total_harga below is an int.
     */
    private String id_transaksi, id_barang, id_origin, nomor_keranjang, jumlah_barang;
    private int total_harga;
    private String status_bayar, status_pengiriman, catatan, nomor_resi, catatan_tambahan, nama_barang, url_gambar_barang;
    /**
     * Not set by the constructor; it stays null until setCashback is called.
     */
    private JSONObject cashback;
    /**
     * Not set by the constructor; until setJson_membership is called, getEntriProduk finds
     * nothing.
     */
    private JSONArray json_membership;

    public list_produk(String id_transaksi, String id_barang, String id_origin, String nomor_keranjang, String jumlah_barang,
                       int total_harga, String status_bayar, String status_pengiriman, String catatan, String nomor_resi,
                       String catatan_tambahan, String nama_barang, String url_gambar_barang) {
        this.id_transaksi = id_transaksi;
        this.id_barang = id_barang;
        this.id_origin = id_origin;
        this.nomor_keranjang = nomor_keranjang;
        this.jumlah_barang = jumlah_barang;
        this.total_harga = total_harga;
        this.status_bayar = status_bayar;
        this.status_pengiriman = status_pengiriman;
        this.catatan = catatan;
        this.nomor_resi = nomor_resi;
        this.catatan_tambahan = catatan_tambahan;
        this.nama_barang = nama_barang;
        this.url_gambar_barang = url_gambar_barang;
    }

    /** The membership entries of one tipe_helper whose key holds the value. */
    static ArrayList<JSONObject> getEntriMembership(JSONArray membership, String tipe_helper, String key, String value) {
        ArrayList<JSONObject> entri = new ArrayList<>();
        // A null array makes the loop end at once, so the result is an empty list rather than an
        // exception.
        for (int i = 0; membership != null && i < membership.length(); i++) {
            // optJSONObject returns null for an element that is not an object, so such elements
            // are skipped below.
            JSONObject entry = membership.optJSONObject(i);
            // optString returns "" for a missing key, and "".equals(null) is false, so a null
            // value matches no entry at all.
            if (entry != null && entry.optString("tipe_helper").equals(tipe_helper) && entry.optString(key).equals(value)) {
                entri.add(entry);
            }
        }
        return entri;
    }

    /** The signed sum of the entries: "tambah" adds jumlah, anything else takes it off. */
    static int getJumlahMembership(ArrayList<JSONObject> entri) {
        int jumlah = 0;
        for (JSONObject entry : entri) {
            // A missing or unknown tipe_hitung counts as a deduction, and a missing jumlah adds 0.
            // For example, {tambah, 1000} and {kurang, 3000} give 1000 - 3000 = -2000.
            jumlah += entry.optString("tipe_hitung").equals("tambah") ? entry.optInt("jumlah") : -entry.optInt("jumlah");
        }
        return jumlah;
    }

    /** "nama_membership : -Rp 5.000", or null without entries. */
    static String getStringMembership(ArrayList<JSONObject> entri) {
        // The null return lets callers tell "no entries" apart from entries that net to 0.
        if (entri.isEmpty()) {
            return null;
        }
        int jumlah = getJumlahMembership(entri);
        // The name comes from the first entry only. The sign is "-" only for a negative sum, so a
        // net of 0 is shown with "+".
        return entri.get(0).optString("nama_membership") + " : " + (jumlah < 0 ? "-" : "+") + GueUtils.getAngkaHarga(String.valueOf(jumlah));
    }

    private ArrayList<JSONObject> getEntriProduk() {
        // Only entries whose tipe_helper is "produk" and whose id_transaksi equals this row's
        // count, so one shared array can carry entries for several transactions.
        return getEntriMembership(json_membership, "produk", "id_transaksi", id_transaksi);
    }

    /**
     * Package-private numeric form of the same adjustment. It is 0 when there are no entries or
     * when they cancel out.
     */
    int getIntMembership() {
        return getJumlahMembership(getEntriProduk());
    }

    /**
     * Returns null when this row has no matching entries, including when no membership array has
     * been set.
     */
    public String getStringMembership() {
        return getStringMembership(getEntriProduk());
    }

    public String getId_transaksi() {
        return id_transaksi;
    }

    public String getId_barang() {
        return id_barang;
    }

    public String getId_origin() {
        return id_origin;
    }

    public String getNomor_keranjang() {
        return nomor_keranjang;
    }

    public String getJumlah_barang() {
        return jumlah_barang;
    }

    public int getTotal_harga() {
        return total_harga;
    }

    public String getStatus_bayar() {
        return status_bayar;
    }

    public String getStatus_pengiriman() {
        return status_pengiriman;
    }

    public String getCatatan() {
        return catatan;
    }

    public String getNomor_resi() {
        return nomor_resi;
    }

    public String getCatatan_tambahan() {
        return catatan_tambahan;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public String getUrl_gambar_barang() {
        return url_gambar_barang;
    }

    public JSONObject getCashback() {
        return cashback;
    }

    public void setCashback(JSONObject cashback) {
        this.cashback = cashback;
    }

    public JSONArray getJson_membership() {
        return json_membership;
    }

    public void setJson_membership(JSONArray json_membership) {
        this.json_membership = json_membership;
    }
}
