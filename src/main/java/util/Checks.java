package util;

/**
 * Argument checks for the request builders: each throws IllegalArgumentException with the given
 * message and returns the value otherwise.
 */
public final class Checks {
    private Checks() {}

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    public static String checkNotEmpty(String value, String message) {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
