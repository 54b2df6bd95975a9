package co.ixvefen.KONFIRMASI.OBJEK;

/**
 * The variant chosen for a product at checkout. This part of the app only carries it.
 */
public class VarianCheckout {
}
