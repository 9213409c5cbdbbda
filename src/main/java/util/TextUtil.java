/*
 * Null-safe emptiness tests; isNullOrEmpty only delegates to isEmpty, so both agree for every
 * input.
 */
package util;

/**
 * Null-safe text tests.
 */
public final class TextUtil {
    private TextUtil() {}

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }
}
