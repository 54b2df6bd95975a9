/*
 * Holds one basket's shipping details and products, and derives membership amounts from them
 * through list_produk's static helpers. Product amounts are summed over every product. Shipping
 * amounts come only from the first product's membership JSON, filtered by "ongkir" and this
 * basket's number. Products are added through the live list that getProdukArrayList returns, and
 * the shipping methods need at least one product there.
 */
package co.ixvefen.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One basket of a transaction: the products of one origin, with its sender, address, courier and
 * shipping cost.
 */
public class list_keranjang {
    private String id_origin, nomor_keranjang, nama_pengirim, provinsi, kota, kecamatan, kode_pos, no_hp;
    /**
     * The basket's shipping cost as given; membership adjustments are kept apart from it.
     */
    private int ongkos_kirim;
    private String ekspedisi, delivery_data;
    /**
     * Final and created empty. getProdukArrayList hands out this very list, which is how products
     * get added.
     */
    private final ArrayList<list_produk> produkArrayList = new ArrayList<>();

    public list_keranjang(String id_origin, String nomor_keranjang, String nama_pengirim, String provinsi, String kota,
                          String kecamatan, String kode_pos, String no_hp, int ongkos_kirim, String ekspedisi, String delivery_data) {
        this.id_origin = id_origin;
        this.nomor_keranjang = nomor_keranjang;
        this.nama_pengirim = nama_pengirim;
        this.provinsi = provinsi;
        this.kota = kota;
        this.kecamatan = kecamatan;
        this.kode_pos = kode_pos;
        this.no_hp = no_hp;
        this.ongkos_kirim = ongkos_kirim;
        this.ekspedisi = ekspedisi;
        this.delivery_data = delivery_data;
    }

    /** The signed sum of its products' "produk" membership amounts. */
    public int getTotalProdukMembership() {
        int total = 0;
        for (list_produk produk : produkArrayList) {
            // Example: products giving -1500 and -500 sum to -2000. Each sign comes from
            // list_produk.
            total += produk.getIntMembership();
        }
        return total;
    }

    private ArrayList<JSONObject> getEntriOngkir() {
        // Rebuilt on every call from the first product's membership JSON, with "ongkir" and this
        // basket's number passed as the filter.
        return list_produk.getEntriMembership(produkArrayList.get(0).getJson_membership(), "ongkir", "nomor_keranjang", nomor_keranjang);
    }

    /** The signed sum of the "ongkir" membership entries of this basket. */
    public int getIntOngkirMembership() {
        // Re-reads the JSON on every call; nothing is cached.
        return list_produk.getJumlahMembership(getEntriOngkir());
    }

    /** "nama_membership : -Rp 2.000", or null when no entry is for this basket. */
    public String getStringOngkirMembership() {
        return list_produk.getStringMembership(getEntriOngkir());
    }

    public ArrayList<list_produk> getProdukArrayList() {
        return produkArrayList;
    }

    public String getId_origin() {
        return id_origin;
    }

    public String getNomor_keranjang() {
        return nomor_keranjang;
    }

    public String getNama_pengirim() {
        return nama_pengirim;
    }

    public String getProvinsi() {
        return provinsi;
    }

    public String getKota() {
        return kota;
    }

    public String getKecamatan() {
        return kecamatan;
    }

    public String getKode_pos() {
        return kode_pos;
    }

    public String getNo_hp() {
        return no_hp;
    }

    public int getOngkos_kirim() {
        return ongkos_kirim;
    }

    public String getEkspedisi() {
        return ekspedisi;
    }

    public String getDelivery_data() {
        return delivery_data;
    }
}
