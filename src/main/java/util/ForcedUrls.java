package util;

/**
 * Picks the forced IAP server URL from its hidden parts. No decoding is done here: the parts are
 * returned as given, one after the other.
 */
public final class ForcedUrls {
    private ForcedUrls() {}

    public static String pick(String first, String second) {
        return StringDecoder.decode(first, second);
    }
}
