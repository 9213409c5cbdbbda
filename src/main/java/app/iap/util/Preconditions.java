package app.iap.util;

import app.iap.IapSdkLogger;

/**
 * State checks of the IAP SDK.
 */
public final class Preconditions {
    private Preconditions() {}

    /**
     * The SDK's log client is made when the first task is built; setup needs it.
     */
    public static void ensureInitialized() {
        if (!IapSdkLogger.isInitialized()) {
            throw new IllegalStateException("The in-app purchase SDK is not initialized.");
        }
    }
}
