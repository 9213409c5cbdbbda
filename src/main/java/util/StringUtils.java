/*
 * Null-safe emptiness tests and null-to-empty conversion; each isNullOr form and safeString only
 * delegates to its shorter twin.
 */
package util;

/**
 * Null-safe string helpers.
 */
public final class StringUtils {
    private StringUtils() {}

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isBlank(CharSequence text) {
        // Blank means empty after trim, which strips every char up to U+0020, so text of only tabs
        // or newlines is blank too.
        return text == null || text.toString().trim().length() == 0;
    }

    public static boolean isNullOrBlank(CharSequence text) {
        return isBlank(text);
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    public static String safeString(String text) {
        return nullToEmpty(text);
    }

    /**
     * The value's text for a log field; null becomes the text "null".
     */
    public static String toLogValue(Object value) {
        return String.valueOf(value);
    }
}
