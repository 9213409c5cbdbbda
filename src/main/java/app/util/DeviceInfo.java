package app.util;

import android.os.Build;

/**
 * The device's model name.
 */
public final class DeviceInfo {
    private DeviceInfo() {}

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
