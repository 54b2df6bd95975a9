/*
 * Groups cart products into one cart entry that also carries a view holder and a cart type, both
 * set after construction. The cart's origin id is read from its first product.
 */
package co.ixvefen.KONFIRMASI.MULTI_NEW.OBJECT_MULTI_NEW;

import java.util.ArrayList;

public class New_MultiKeranjangClass {
    private ArrayList<New_MultiProdukClass> multiProdukCheckouts;
    private New_Recycler_Keranjang.ViewHolder holder;
    private TipeKeranjang tipeKeranjang;

    public New_MultiKeranjangClass(ArrayList<New_MultiProdukClass> multiProdukCheckouts) {
        this.multiProdukCheckouts = multiProdukCheckouts;
    }

    public ArrayList<New_MultiProdukClass> getMultiProdukCheckouts() {
        return multiProdukCheckouts;
    }

    public String getIdOrigin() {
        // Reads the first product only, so it assumes every product in the list shares one origin;
        // an empty list throws IndexOutOfBoundsException.
        return getMultiProdukCheckouts().get(0).getId_origin();
    }

    public New_Recycler_Keranjang.ViewHolder getHolder() {
        return holder;
    }

    public void setHolder(New_Recycler_Keranjang.ViewHolder holder) {
        this.holder = holder;
    }

    public TipeKeranjang getTipeKeranjang() {
        return tipeKeranjang;
    }

    public void setTipeKeranjang(TipeKeranjang tipeKeranjang) {
        this.tipeKeranjang = tipeKeranjang;
    }
}
