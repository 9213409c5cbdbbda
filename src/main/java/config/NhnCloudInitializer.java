package config;

import app.core.DeviceInfo;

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
     * The signed-in user, or null while nobody is signed in.
     */
    public String getUserId() {
        return DeviceInfo.getInstance().getUserId();
    }
}
