/*
 * Listener that CounterClass.setCounter drives: the formatted time left each second, then one
 * finish call.
 */
package co.ixvefen.FRAGMENT_UTAMA.DATA_TAMPILAN;

/**
 * Receives each tick of a countdown and its end.
 */
public interface onTickFlashHappend {
    void onTick(String t);

    void onFinised();
}
