package config;

import h0.CynoVioInitializer;

/**
 * The cloud SDK's process-wide state that push clients read: the signed-in user.
 */
public final class NhnCloudInitializer {
    private static final NhnCloudInitializer instance = new NhnCloudInitializer();

    private NhnCloudInitializer() {
    }

    public static NhnCloudInitializer getInstance() {
        return instance;
    }

    /**
     * The signed-in user, as login and logout set it in the SDK core's settings, or null while
     * nobody is signed in.
     */
    public String getUserId() {
        return CynoVioInitializer.clientConfig().getUserId();
    }
}
