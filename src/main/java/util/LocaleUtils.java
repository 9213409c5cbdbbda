package util;

import java.util.Locale;

/**
 * Country of the device's default locale.
 */
public final class LocaleUtils {
    private LocaleUtils() {}

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
