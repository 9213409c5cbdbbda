/*
 * Reads push notification defaults from the app manifest's meta-data bundle and turns them into
 * NotificationOptions. The constructor loads the bundle once; if the lookup fails, the bundle
 * stays null and every helper returns its fallback. hasDefaultOptions reports whether any relevant
 * key exists. getDefaultOptions returns null when none does, and otherwise reads each key through
 * typed helpers that use sentinels (Integer.MIN_VALUE, 0 or -1) to mean "not set", applying only
 * the values found. Icon and sound become resource ids, and the vibration pattern comes from an
 * integer-array resource or a comma-separated string.
 */
package app.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import core.Logger2;
import support.AppResources;
import util.StringUtils;

class MetaDataReader {
    private static final String TAG = "nncjc";

    private final Context context;
    private Bundle metaData;

    /**
     * Each call builds a new reader and so re-reads the manifest meta-data.
     */
    public static MetaDataReader create(final Context context) {
        return new MetaDataReader(context);
    }

    /**
     * Returns null when the key is missing or the meta-data could not be loaded.
     */
    String getDefaultChannelName() {
        return this.getString(
                "com.pridalio.sdk.push.notification.default_channel_name"
        );
    }

    NotificationOptions getDefaultOptions() {
        if (!this.hasDefaultOptions()) {
            return null;
        }

        final NotificationOptions.NotificationOptionsBuilder optionsBuilder = new NotificationOptions.NotificationOptionsBuilder();

        // MIN_VALUE marks an absent priority, so the builder keeps its own default of 1.
        final int priority = this.getIntOrDefault(
                "com.pridalio.sdk.push.notification.default_priority", Integer.MIN_VALUE
        );
        if (priority != Integer.MIN_VALUE) {
            optionsBuilder.setPriority(priority);
        }

        final int smallIconResourceId = this.getIntResource(
                "com.pridalio.sdk.push.notification.default_small_icon"
        );
        // Only positive ids are applied; an absent key yields 0.
        if (smallIconResourceId > 0) {
            optionsBuilder.setSmallIcon(smallIconResourceId);
        }

        // MIN_VALUE is the only sentinel, so negative ARGB colors such as 0xFF000000 (-16777216)
        // still count as set.
        final int color = this.getIntValue("com.pridalio.sdk.push.notification.default_background_color");
        if (color != Integer.MIN_VALUE) {
            optionsBuilder.setColor(color);
        }

        final int lightOnMs = this.getIntOrDefault("com.pridalio.sdk.push.notification.default_light_on_ms", -1);
        final int lightOffMs = this.getIntOrDefault("com.pridalio.sdk.push.notification.default_light_off_ms", -1);

        // Light is set only when both durations are 0 or more and a color exists; for example, on
        // 500 and off 1000 with no color leaves the light unset.
        if (lightOnMs > -1 && lightOffMs > -1) {
            final int lightColor = this.getIntValue("com.pridalio.sdk.push.notification.default_light_color");

            if (lightColor != Integer.MIN_VALUE) {
                optionsBuilder.setLight(lightColor, lightOnMs, lightOffMs);
            }
        }

        // getSoundResId returns 0 for a blank name or, presumably, an unresolved one, and no sound
        // is set then.
        final int soundResId = this.getSoundResId("com.pridalio.sdk.push.notification.default_sound");
        if (soundResId > 0) {
            optionsBuilder.setSoundResource(this.context, soundResId);
        }

        final long[] vibratePattern = this.getVibratePatternArray("com.pridalio.sdk.push.notification.default_vibrate_pattern");
        if (vibratePattern != null) {
            optionsBuilder.setVibratePattern(vibratePattern);
        }

        // Vibration and badge default to on and foreground to off when their keys are absent.
        optionsBuilder.setVibrationEnabled(
                this.getBooleanFlag("com.pridalio.sdk.push.notification.vibration_enabled", true)
        );
        optionsBuilder.setBadgeEnabled(
                this.getBooleanFlag("com.pridalio.sdk.push.notification.badge_enabled", true)
        );
        optionsBuilder.setForegroundEnabled(
                this.getBooleanFlag("com.pridalio.sdk.push.notification.foreground_enabled", false)
        );

        return optionsBuilder.build();
    }

    boolean hasDefaultOptions() {
        if (this.metaData == null) {
            return false;
        }

        // The light keys count only when all three are present, which matches the three values
        // getDefaultOptions needs before it sets the light.
        return this.metaData.containsKey("com.pridalio.sdk.push.notification.default_priority") ||
                this.metaData.containsKey("com.pridalio.sdk.push.notification.default_small_icon") ||
                this.metaData.containsKey("com.pridalio.sdk.push.notification.default_background_color") ||
                this.metaData.containsKey("com.pridalio.sdk.push.notification.default_vibrate_pattern") ||
                this.metaData.containsKey("com.pridalio.sdk.push.notification.default_sound") ||
                (this.metaData.containsKey("com.pridalio.sdk.push.notification.default_light_on_ms") &&
                        this.metaData.containsKey("com.pridalio.sdk.push.notification.default_light_off_ms") &&
                        this.metaData.containsKey("com.pridalio.sdk.push.notification.default_light_color")) ||
                this.metaData.containsKey("com.pridalio.sdk.push.notification.vibration_enabled") ||
                this.metaData.containsKey("com.pridalio.sdk.push.notification.badge_enabled") ||
                this.metaData.containsKey("com.pridalio.sdk.push.notification.foreground_enabled");
    }

    private MetaDataReader(final Context context) {
        this.context = context.getApplicationContext();

        ApplicationInfo appInfo;
        try {
            // GET_META_DATA is required for ApplicationInfo.metaData to be filled in.
            appInfo = this.context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo == null) {
                return;
            }
        } catch (final PackageManager.NameNotFoundException e) {
            // A missing package leaves metaData null, which every helper treats as no
            // configuration.
            return;
        }

        this.metaData = appInfo.metaData;
    }

    private boolean getBooleanFlag(final String key, final boolean defValue) {
        if (this.metaData == null) {
            return defValue;
        }

        // The integer read comes first so that a manifest value of 0 or 1 works as a flag;
        // Bundle.getInt returns the default for a stored boolean, and the boolean read then
        // handles it.
        final int intValue = this.getIntOrDefault(key, Integer.MIN_VALUE);

        if (intValue != Integer.MIN_VALUE) {
            return intValue != 0; // The integer 0 is treated as false, and other values are treated as true
        }

        return this.metaData.getBoolean(key, defValue);
    }

    /**
     * Same as getIntOrDefault with MIN_VALUE as the fallback; callers treat MIN_VALUE as unset.
     */
    private int getIntValue(final String key) {
        if (this.metaData == null) {
            return Integer.MIN_VALUE;
        }

        return this.metaData.getInt(key, Integer.MIN_VALUE);
    }

    private int getIntOrDefault(final String key, final int defValue) {
        if (this.metaData == null) {
            return defValue;
        }

        return this.metaData.getInt(key, defValue);
    }

    private String getString(final String key) {
        if (this.metaData == null) {
            return null;
        }

        return this.metaData.getString(key, null);
    }

    private int getIntResource(final String key) {
        if (this.metaData == null) {
            return 0;
        }

        return this.getIntOrDefault(key, 0);
    }

    private int getSoundResId(final String key) {
        if (this.metaData == null) {
            return 0;
        }

        // The manifest holds a resource name such as "chime", which is resolved within the raw
        // resource type.
        final String resourceName = this.metaData.getString(key, null);
        if (StringUtils.isNullOrBlank(resourceName)) {
            return 0;
        }

        return AppResources.getIdentifier(
                this.context, resourceName, "raw"
        );
    }

    private long[] getVibratePatternArray(final String key) {
        if (this.metaData == null) {
            return null;
        }

        // A positive int is taken as an integer-array resource id; any other value is read as a
        // string such as "0, 200, 100, 200".
        final int resId = this.getIntOrDefault(key, 0);

        if (resId > 0) {
            try {
                final int[] vibratePatternIntArray = this.context.getResources().getIntArray(resId);
                return this.toLongArray(vibratePatternIntArray);
            } catch (final Resources.NotFoundException e) {
                Logger2.error(TAG, "Failed to get array by resourceId", e);
                return null;
            }
        }

        final String vibratePattern = this.getString(key);

        if (!StringUtils.isNullOrBlank(vibratePattern)) {
            final String[] vibratePatternStringArray = vibratePattern.split(",");
            return this.parseLongArray(vibratePatternStringArray);
        }

        return null;
    }

    private long[] toLongArray(final int[] intArray) {
        // An empty resource array gives null, so no pattern is set.
        if (intArray == null || intArray.length == 0) {
            return null;
        }

        final long[] longArray = new long[intArray.length];
        for (int i = 0; i < intArray.length; i++) {
            longArray[i] = (long) intArray[i];
        }

        return longArray;
    }

    private long[] parseLongArray(final String[] longArray) {
        if (longArray == null || longArray.length == 0) {
            return null;
        }

        final long[] resultArray = new long[longArray.length];
        for (int i = 0; i < longArray.length; i++) {
            // Each part is trimmed, so "0, 200" gives {0, 200}. A non-numeric or empty part (as in
            // "1,,2") throws NumberFormatException out of getDefaultOptions.
            resultArray[i] = Long.valueOf(longArray[i].trim());
        }

        return resultArray;
    }
}
