package com.pridalio.android.gamebase;

/**
 * Argument checks that fail fast with the name of the value.
 */
public final class ValidationUtil {
    private ValidationUtil() {
    }

    /**
     * Throws NullPointerException naming the value when it is null.
     */
    public static <T> T checkNotNull(T value, String name) {
        if (value == null) {
            throw new NullPointerException("'" + name + "' must not be null.");
        }
        return value;
    }
}
