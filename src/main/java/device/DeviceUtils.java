package device;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device facts: the country of the SIM, else of the network; upper-case ISO code, or null.
 */
public final class DeviceUtils {
    private DeviceUtils() {}

    public static String getCountryCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return null;
        }
        String country = telephony.getSimCountryIso();
        if (country == null || country.isEmpty()) {
            country = telephony.getNetworkCountryIso();
        }
        return (country == null || country.isEmpty()) ? null : country.toUpperCase(Locale.ROOT);
    }
}
