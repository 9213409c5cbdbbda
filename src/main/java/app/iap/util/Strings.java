/*
 * Static-only utility; isNullOrEmpty treats null and "" alike but not whitespace.
 */
package app.iap.util;

/**
 * Null-safe string tests.
 */
public final class Strings {
    private Strings() {}

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
