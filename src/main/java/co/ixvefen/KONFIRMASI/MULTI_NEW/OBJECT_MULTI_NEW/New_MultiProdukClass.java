/*
 * Holds one cart line item and derives its prices from the raw strings it was built with. The
 * effective unit price comes from cekGrosir, which matches the quantity against the wholesale
 * tiers JSON in harga_grosir. Totals, formatted price strings and the membership object all build
 * on that price. Product settings stay a JSON string and are parsed afresh on each
 * getSetting_produkjson call.
 */
package co.ixvefen.KONFIRMASI.MULTI_NEW.OBJECT_MULTI_NEW;

import co.ixvefen.GueUtils;
import co.ixvefen.KONFIRMASI.CashbackClass;
import co.ixvefen.KONFIRMASI.MembershipClass;
import co.ixvefen.KONFIRMASI.OBJEK.VarianCheckout;

import org.json.JSONArray;
import org.json.JSONObject;

public class New_MultiProdukClass {
    private String id_cart;
    private String id_barang;
    private String id_origin;
    private String nama_produk;
    private String gambar_produk;
    private String harga_grosir;
    private String setting_produk;
    private String catatan_cart;
    private Integer berat_produk;
    private Integer harga_produk;
    private Integer jumlah_produk;
    String id_kategori;
    private CashbackClass cashbackClass;
    private MembershipClass membershipClass;
    private VarianCheckout varianCheckout;

    public New_MultiProdukClass(String id_cart, String id_barang, String id_origin, String nama_produk, String gambar_produk, String harga_grosir, String setting_produk, String catatan_cart, Integer berat_produk, Integer harga_produk, Integer jumlah_produk, String id_kategori) {
        this.id_barang = id_barang;
        this.id_origin = id_origin;
        this.nama_produk = nama_produk;
        this.gambar_produk = gambar_produk;
        this.harga_grosir = harga_grosir;
        this.setting_produk = setting_produk;
        this.catatan_cart = catatan_cart;
        this.berat_produk = berat_produk;
        this.harga_produk = harga_produk;
        this.jumlah_produk = jumlah_produk;
        this.id_cart = id_cart;
        this.id_kategori = id_kategori;
    }

    public MembershipClass getMembershipClass() {
        return membershipClass;
    }

    /**
     * Builds the membership from the given object's id_ship, nama_ship and data_ship, then adds
     * the product's own membership array when the settings JSON has one. Any exception, such as a
     * null argument or a membership entry that is not an array, sets membershipClass to null
     * rather than leaving it half-filled.
     */
    public void setMembershipClassMulti(JSONObject membershipClass) {
        try {
            this.membershipClass = new MembershipClass(membershipClass.optString("id_ship"), membershipClass.optString("nama_ship"));
            this.membershipClass.setData_ship_global(membershipClass.optString("data_ship"));
            // The total is computed once, at this call, so a later setHarga_produk or
            // setHarga_grosir is not reflected in the membership price.
            this.membershipClass.setHarga_produk(totalHargaProduk());
            if (getSetting_produkjson() != null) {
                if (getSetting_produkjson().has("membership")) {
                    this.membershipClass.setData_ship_local_produk(getSetting_produkjson().getJSONArray("membership"));
                }
            }
        } catch (Exception e) {
            this.membershipClass = null;
        }
    }

    public String getId_kategori() {
        return id_kategori;
    }

    public void setCatatan_cart(String catatan_cart) {
        this.catatan_cart = catatan_cart;
    }

    public void setHarga_produk(Integer harga_produk) {
        this.harga_produk = harga_produk;
    }

    public VarianCheckout getVarianCheckout() {
        return varianCheckout;
    }

    public void setVarianCheckout(VarianCheckout varianCheckout) {
        this.varianCheckout = varianCheckout;
    }

    /**
     * Parses on every call. The text "null", unparseable JSON, or a null field (its
     * NullPointerException is caught) all return null.
     */
    public JSONObject getSetting_produkjson() {
        try {
            if (!setting_produk.equals("") && !setting_produk.equals("null")) {
                return new JSONObject(setting_produk);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public void setNama_produk(String nama_produk) {
        this.nama_produk = nama_produk;
    }

    public void setHarga_grosir(String harga_grosir) {
        this.harga_grosir = harga_grosir;
    }

    public CashbackClass getCashbackClass() {
        return cashbackClass;
    }

    public void setCashbackClass(CashbackClass cashbackClass) {
        this.cashbackClass = cashbackClass;
    }

    public String getId_cart() {
        return id_cart;
    }

    public String getId_barang() {
        return id_barang;
    }

    public String getId_origin() {
        return id_origin;
    }

    public String getNama_produk() {
        return nama_produk;
    }

    public String getGambar_produk() {
        return gambar_produk;
    }

    public String getHarga_grosir() {
        return harga_grosir;
    }

    public String getSetting_produk() {
        return setting_produk;
    }

    public String getCatatan_cart() {
        // The literal text "null" reads as an empty note.
        if (catatan_cart.equals("null")){
            return "";
        }else {
            return catatan_cart;
        }
    }

    public Integer getBerat_produk() {
        return berat_produk;
    }

    /**
     * Returns the wholesale-aware price from cekGrosir, not the stored field, so setHarga_produk
     * only sets the fallback price.
     */
    public Integer getHarga_produk() {
        return cekGrosir();
    }

    public String getHarga_produkString() {
        return GueUtils.getAngkaHarga(String.valueOf(getHarga_produk()));
    }

    public Integer getJumlah_produk() {
        return jumlah_produk;
    }

    public String getTotalBeratString() {
        // Unit weight times quantity; for example, 250 and 4 give "1000".
        return String.valueOf(getBerat_produk() * getJumlah_produk());
    }

    public Integer totalHargaProduk() {
        // Uses the tier price; for example, quantity 20 at a 9000 tier gives 180000.
        return getJumlah_produk() * getHarga_produk();
    }

    public String totalHargaProdukString() {
        return GueUtils.getAngkaHarga(String.valueOf(totalHargaProduk()));
    }

    /**
     * Scans every tier and keeps the price of the last one whose jumlah the quantity reaches. With
     * [{"jumlah":10,"harga":9000},{"jumlah":50,"harga":8000}] and quantity 20, the first tier
     * matches and the second does not, so 9000 is returned.
     */
    private int cekGrosir() {
        int hargaGrosir = 0;
        try {
            if (getHarga_grosir().equals("null") || getHarga_grosir().equals("")) {
                return harga_produk;
            } else {
                //jika grosir
                String cekStart = getHarga_grosir().substring(0, 1);
                // Only a value starting with "[" is read as tiers; any other text uses the base
                // price.
                if (cekStart.equals("[")) {
                    JSONArray jsonArray = new JSONArray(getHarga_grosir());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Array order decides which match wins, not the size of jumlah, so tiers
                        // are expected in ascending order.
                        if (jumlah_produk >= object.optInt("jumlah")) {
                            //ambil harga grosirnya
                            hargaGrosir = object.optInt("harga");
                        }
                    }
                    // No matching tier, or a tier price of zero or less, falls back to the base
                    // price.
                    if (hargaGrosir > 0) {
                        //apabila grosir tersedia..dipakai
                        return hargaGrosir;
                    } else {
                        //ngk grosir
                        return harga_produk;
                    }
                } else {
                    return harga_produk;
                }
            }
        } catch (Exception e) {
            // Malformed tier JSON falls back to the base price.
            return harga_produk;
        }
    }

}
