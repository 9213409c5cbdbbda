package core;

/**
 * What the token flows (register, query, unregister) read from an initialized push client.
 * getToken and getUserId give the values as of the last load().
 */
public interface PushSettings {
    String getUserId();

    String getToken();

    /**
     * Reads the stored token and user id again.
     */
    void load();

    PushService getProvider();

    String getPushType();

    NotificationSettings getNotificationSettings();

    ToastConfig getConfig();
}
