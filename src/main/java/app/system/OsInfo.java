package app.system;

import android.os.Build;

/**
 * Operating system and device model of this device.
 */
public final class OsInfo {
    private OsInfo() {
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
