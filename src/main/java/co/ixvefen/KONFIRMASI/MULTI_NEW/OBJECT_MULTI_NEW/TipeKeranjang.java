/*
 * Lists the seven cart kinds a New_MultiKeranjangClass can be tagged with.
 */
package co.ixvefen.KONFIRMASI.MULTI_NEW.OBJECT_MULTI_NEW;

public enum TipeKeranjang {
    DIGITAL,
    EKSPEDISI,
    KOSTUM,
    DELIVERY,
    DELIVERY_COD,
    COD_JNT,
    COD_MANUAL;
}
