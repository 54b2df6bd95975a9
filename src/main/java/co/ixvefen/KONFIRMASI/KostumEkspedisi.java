/*
 * Value object that pairs a custom courier's display name with its flat shipping price. Both are
 * fixed at construction and have no setters.
 */
package co.ixvefen.KONFIRMASI;

/**
 * The store's own courier ("KOSTUM") with its name and flat shipping price.
 */
public class KostumEkspedisi {
    private String nama_kostum_ekspedisi;
    private int harga_kostum_ongkir;

    public KostumEkspedisi(String nama_kostum_ekspedisi, int harga_kostum_ongkir) {
        this.nama_kostum_ekspedisi = nama_kostum_ekspedisi;
        this.harga_kostum_ongkir = harga_kostum_ongkir;
    }

    /**
     * Only the name is read back through a getter.
     */
    public String getNama_kostum_ekspedisi() {
        return nama_kostum_ekspedisi;
    }
}
