package core;

/**
 * Switch for the SDK's own diagnostic logs sent to the log collector. On unless turned off.
 */
public final class SdkSettings {
    private static volatile boolean enabled = true;

    private SdkSettings() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        SdkSettings.enabled = enabled;
    }
}
