package core;

import android.content.Context;

import h0.LocalBroadcaster;

/**
 * Starts the SDK core when the app process starts (from CynoVioInitProvider): makes the local
 * broadcaster that the core's settings announce changes on, so that services registering later
 * receive them.
 */
public final class SdkInitializer {

    private SdkInitializer() {
    }

    public static void initialize(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LocalBroadcaster.getInstance(appContext);
    }
}
