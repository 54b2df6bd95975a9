/*
 * Builds a member's product benefit line from two sources set before use: a global JSON array text
 * and an optional local JSON array. getEntryProduk takes the first global entry whose tipe_helper
 * is "produk". Any local entry with a matching id_ship then overrides it, and the last match wins.
 * getInfoShip turns the chosen entry into a signed rupiah amount: either a percentage of
 * harga_produk or the fixed jumlah.
 */
package co.ixvefen.KONFIRMASI;

import co.ixvefen.GueUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A member's benefit on one product line. The global data is JSON text of entries such as
 * {"tipe_helper":"produk","jumlah":10,"tipe":"persen","tipe_hitung":"kurang"}; a local entry of the
 * product whose id_ship is this member's replaces the global "produk" entry.
 */
public class MembershipClass {
    private String id_ship;
    private String nama_ship;
    private String data_ship_global;
    /**
     * Read only for entries of tipe "persen".
     */
    private Integer harga_produk;
    private JSONArray data_ship_local_produk;

    public MembershipClass(String id_ship, String nama_ship) {
        this.id_ship = id_ship;
        this.nama_ship = nama_ship;
    }

    public void setData_ship_global(String data_ship_global) {
        this.data_ship_global = data_ship_global;
    }

    public void setHarga_produk(Integer harga_produk) {
        this.harga_produk = harga_produk;
    }

    public void setData_ship_local_produk(JSONArray data_ship_local_produk) {
        this.data_ship_local_produk = data_ship_local_produk;
    }

    private JSONObject getEntryProduk() {
        JSONObject entry = null;
        try {
            JSONArray global = new JSONArray(data_ship_global);
            // Stops at the first "produk" entry; later ones are ignored.
            for (int i = 0; i < global.length() && entry == null; i++) {
                if (global.getJSONObject(i).optString("tipe_helper").equals("produk")) {
                    entry = global.getJSONObject(i);
                }
            }
        } catch (Exception ignored) {
        }
        // Runs even when the global text failed to parse, so a local entry alone can still apply.
        for (int i = 0; data_ship_local_produk != null && i < data_ship_local_produk.length(); i++) {
            JSONObject local = data_ship_local_produk.optJSONObject(i);
            if (local != null && local.optString("id_ship").equals(id_ship)) {
                entry = local;
            }
        }
        return entry;
    }

    /** For example "<b>Gold</b> : Produk -Rp 1.500"; "" when no entry applies. */
    public String getInfoShip() {
        JSONObject entry = getEntryProduk();
        if (entry == null) {
            return "";
        }
        // Example: harga_produk 15000 with a 10 persen entry gives 15000*10/100 = 1500. The long
        // cast keeps the product from overflowing int. Division truncates, so 999 at 10 gives 99.
        long jumlah = entry.optString("tipe").equals("persen")
                ? (long) harga_produk * entry.optInt("jumlah") / 100 : entry.optInt("jumlah");
        // Any tipe_hitung other than "tambah" counts as a deduction.
        String tanda = entry.optString("tipe_hitung").equals("tambah") ? "+" : "-";
        // getAngkaHarga drops the sign, so the sign shown always comes from tanda.
        return "<b>" + nama_ship + "</b> : Produk " + tanda + GueUtils.getAngkaHarga(String.valueOf(jumlah));
    }
}
