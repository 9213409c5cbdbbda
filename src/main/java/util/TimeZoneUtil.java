package util;

import java.util.TimeZone;

/**
 * The device's time zone.
 */
public final class TimeZoneUtil {
    private TimeZoneUtil() {
    }

    /**
     * The id of the default time zone, e.g. "Asia/Seoul".
     */
    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }
}
