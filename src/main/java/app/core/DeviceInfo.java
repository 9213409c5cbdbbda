package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import h0.CynoVioInitializer;

/**
 * Per-device and per-launch identifiers the logger adds to its logs.
 */
public final class DeviceInfo {
    private static final String PREFERENCES = "com.pridalio.logger.DeviceInfo";
    private static final String KEY_DEVICE_ID = "deviceId";

    private static final DeviceInfo instance = new DeviceInfo();

    /**
     * New on every process start, so logs of one launch can be grouped.
     */
    private final String launchedId = UUID.randomUUID().toString();
    private volatile String deviceId;

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return instance;
    }

    /**
     * A random id made on first use and kept in the app's private preferences.
     */
    public synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String stored = preferences.getString(KEY_DEVICE_ID, null);
            if (stored == null) {
                stored = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_DEVICE_ID, stored).apply();
            }
            deviceId = stored;
        }
        return deviceId;
    }

    public String getLaunchedId() {
        return launchedId;
    }

    /**
     * The signed-in user, as login and logout set it in the SDK core's settings, or null while
     * nobody is signed in.
     */
    public String getUserId() {
        return CynoVioInitializer.clientConfig().getUserId();
    }
}
