package app.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The mobile network operator as the telephony service reports it.
 */
public final class CarrierInfo {
    private CarrierInfo() {
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The operator name, or null when there is no telephony service.
     */
    public static String getCarrierName(Context context) {
        TelephonyManager manager = telephony(context);
        return (manager == null) ? null : manager.getNetworkOperatorName();
    }

    /**
     * The ISO country code of the SIM, falling back to the network's, or null.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager manager = telephony(context);
        if (manager == null) {
            return null;
        }
        String country = manager.getSimCountryIso();
        if (country == null || country.isEmpty()) {
            country = manager.getNetworkCountryIso();
        }
        return country;
    }
}
