package util;

/**
 * Holder of the text that ApiUrls hides. No decoding is done here: the parts are returned as
 * given, one after the other.
 */
public final class StringDecoder {
    private StringDecoder() {}

    public static String decode(String first, String second) {
        return String.valueOf(first) + String.valueOf(second);
    }
}
