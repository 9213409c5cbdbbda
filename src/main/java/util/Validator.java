package util;

/**
 * Field checks for model builders; each throws IllegalArgumentException with the given message.
 */
public final class Validator {
    private Validator() {}

    public static <T> T requireNonNull(T value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    public static String requireText(String value, String message) {
        if (value == null || value.trim().length() == 0) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
