package co.ixvefen.KONFIRMASI;

/**
 * A product's cashback at checkout. This part of the app only carries it.
 */
public class CashbackClass {
}
