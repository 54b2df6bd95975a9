/*
 * Checks the price rules of one checkout product through New_MultiProdukClass. produk builds a
 * product that differs only in its wholesale tiers, its local setting and its quantity. member
 * also attaches a membership named Gold and returns the benefit text. The tests pin how the tier
 * price is chosen and when a product-level rule comes from the global membership data or from the
 * product's own setting.
 */
package co.ixvefen.KONFIRMASI.MULTI_NEW.OBJECT_MULTI_NEW;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The price rules of a checkout product: wholesale tiers and the member's benefit. */
@RunWith(RobolectricTestRunner.class)
public class New_MultiProdukClassTest {
    /**
     * Every other argument is fixed, so the price seen when no tier applies is 10000.
     */
    static New_MultiProdukClass produk(String grosir, String setting, int jumlah) {
        return new New_MultiProdukClass("1", "101", "11", "Kaos", "", grosir, setting, "null", 100, 10000, jumlah, "1");
    }

    /**
     * The membership has id_ship "1", so only local rules with that id_ship can apply to it.
     */
    static String member(String data_ship, String setting, int jumlah) throws Exception {
        New_MultiProdukClass produk = produk("", setting, jumlah);
        produk.setMembershipClassMulti(new JSONObject().put("id_ship", "1").put("nama_ship", "Gold").put("data_ship", data_ship));
        return produk.getMembershipClass().getInfoShip();
    }

    @Test
    public void wholesaleTierIsTheLastReachedOne() {
        String tiers = "[{\"jumlah\":5,\"harga\":9000},{\"jumlah\":10,\"harga\":8000}]";
        // 12 reaches both the 5 and the 10 tier, and the later one wins, giving 8000. The total in
        // the next line is 12 x 8000 = 96,000.
        assertEquals(8000, (int) produk(tiers, "", 12).getHarga_produk());
        assertEquals("Rp 96.000", produk(tiers, "", 12).totalHargaProdukString());
        // 7 reaches only the first tier, so the price is 9000. 3 below reaches none and keeps
        // 10000.
        assertEquals(9000, (int) produk(tiers, "", 7).getHarga_produk());
        assertEquals(10000, (int) produk(tiers, "", 3).getHarga_produk());
        assertEquals(10000, (int) produk("null", "", 12).getHarga_produk());
        // Both the "null" text and malformed JSON fall back to the base price instead of failing.
        assertEquals(10000, (int) produk("[rusak", "", 12).getHarga_produk());
        // A tier priced 0 is not applied, even though the quantity reaches it.
        assertEquals(10000, (int) produk("[{\"jumlah\":1,\"harga\":0}]", "", 12).getHarga_produk());
        // A tier with no jumlah applies even at quantity 1.
        assertEquals(7000, (int) produk("[{\"harga\":7000}]", "", 1).getHarga_produk());
    }

    @Test
    public void memberBenefitFromGlobalOrLocalRule() throws Exception {
        String persen = "[{\"tipe_helper\":\"ongkir\",\"jumlah\":1,\"tipe\":\"nominal\"},{\"tipe_helper\":\"produk\",\"jumlah\":10,\"tipe\":\"persen\",\"tipe_hitung\":\"kurang\"}]";
        // The ongkir entry is ignored. 10 persen of 3 x 10000 = 30,000 gives 3,000 off.
        assertEquals("<b>Gold</b> : Produk -Rp 3.000", member(persen, "", 3));
        // A nominal rule is not multiplied by quantity: 1000 with tambah gives +1,000 for 3 items.
        assertEquals("<b>Gold</b> : Produk +Rp 1.000",
                member("[{\"tipe_helper\":\"produk\",\"jumlah\":1000,\"tipe\":\"nominal\",\"tipe_hitung\":\"tambah\"}]", "", 3));
        String lokal = "{\"membership\":[{\"id_ship\":\"2\",\"jumlah\":9,\"tipe\":\"nominal\"},{\"id_ship\":\"1\",\"jumlah\":2000,\"tipe\":\"nominal\",\"tipe_hitung\":\"kurang\"}]}";
        // The local entry with id_ship "1" takes over from the global percent rule, so the
        // deduction is a flat 2,000. The id_ship "2" entry is ignored.
        assertEquals("<b>Gold</b> : Produk -Rp 2.000", member(persen, lokal, 3));
        // A local setting with no entry for this id_ship falls back to the global rule, giving
        // 3,000.
        assertEquals("<b>Gold</b> : Produk -Rp 3.000", member(persen, "{\"membership\":[{\"id_ship\":\"2\",\"jumlah\":9}]}", 3));
        assertEquals("", member("[{\"tipe_helper\":\"ongkir\",\"jumlah\":1}]", "", 3));
        // No product rule and unparsable data both give an empty string.
        assertEquals("", member("bukan json", "", 3));
    }
}
