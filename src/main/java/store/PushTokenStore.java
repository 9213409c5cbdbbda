/*
 * Keeps the push module's state in one private SharedPreferences file, shared through a lazily
 * created singleton. saveConfig always writes the app key and service zone. It writes the sender
 * id and tenant only when they are present. Tokens are stored per push type, and the latest one
 * also under a shared key that removeToken clears only while it still holds the removed token.
 * Each write uses apply, so it reaches the disk asynchronously.
 */
package store;

import android.content.Context;
import android.content.SharedPreferences;

import config.ClientConfig;

import core.NotificationSettings;
import core.ToastConfig;

/**
 * The push module's private preferences: the last client configuration (app key, zone, sender id,
 * tenant), the registered token per push type and the agreements last registered.
 */
public final class PushTokenStore {
    private static final String PREFERENCES = "com.cynovio.push.preferences";
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_SERVICE_ZONE = "serviceZone";
    private static final String KEY_SENDER_ID = "senderId";
    private static final String KEY_TENANT = "tenant";
    private static final String KEY_PUSH_TOKEN = "pushToken";
    /**
     * The push type is appended to this prefix, so type T is stored under the key "token.T".
     */
    private static final String KEY_TOKEN_PREFIX = "token.";
    private static final String KEY_NOTIFICATION = "agreement.notification";
    private static final String KEY_AD = "agreement.ad";
    private static final String KEY_NIGHT_AD = "agreement.nightAd";

    /**
     * getInstance is synchronized, so concurrent first calls still build only one store.
     */
    private static PushTokenStore instance;

    private final SharedPreferences preferences;

    private PushTokenStore(Context context) {
        // Uses the given context itself when it has no application context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preferences = appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used; later calls return the same store.
     */
    public static synchronized PushTokenStore getInstance(Context context) {
        if (instance == null) {
            instance = new PushTokenStore(context);
        }
        return instance;
    }

    public void saveConfig(ToastConfig config) {
        SharedPreferences.Editor editor = preferences.edit()
                .putString(KEY_APP_KEY, config.getAppKey())
                .putString(KEY_SERVICE_ZONE, config.getServiceZone().getServiceZone());
        // A null sender id or tenant is skipped, not removed, so the value saved earlier stays.
        if (config.getSenderId() != null) {
            editor.putString(KEY_SENDER_ID, config.getSenderId());
        }
        if (config.getTenant() != null) {
            editor.putString(KEY_TENANT, config.getTenant());
        }
        editor.apply();
    }

    public String getAppKey() {
        return preferences.getString(KEY_APP_KEY, null);
    }

    /**
     * Null until a client was configured.
     */
    public ClientConfig getClientConfig() {
        // Only the stored service zone is read back here; the other settings have their own
        // getters.
        return ClientConfig.serviceZoneOf(preferences.getString(KEY_SERVICE_ZONE, null));
    }

    public String getSenderId() {
        return preferences.getString(KEY_SENDER_ID, null);
    }

    public String getTenant() {
        return preferences.getString(KEY_TENANT, null);
    }

    /**
     * The token last registered, whatever its push type.
     */
    public String getPushToken() {
        return preferences.getString(KEY_PUSH_TOKEN, null);
    }

    public void saveToken(Context context, String pushType, String token) {
        // Both keys are written in one edit, so the per-type token and the latest token change
        // together.
        preferences.edit()
                .putString(KEY_TOKEN_PREFIX + pushType, token)
                .putString(KEY_PUSH_TOKEN, token)
                .apply();
    }

    public String getStoredToken(Context context, String pushType) {
        return preferences.getString(KEY_TOKEN_PREFIX + pushType, null);
    }

    public void removeToken(Context context, String pushType) {
        String token = getStoredToken(context, pushType);
        SharedPreferences.Editor editor = preferences.edit().remove(KEY_TOKEN_PREFIX + pushType);
        // The shared key is cleared only when it still holds this type's token. For example, if
        // types A and B are saved in that order with different tokens, removing A leaves pushToken
        // as B's token.
        if (token != null && token.equals(getPushToken())) {
            editor.remove(KEY_PUSH_TOKEN);
        }
        editor.apply();
    }

    public void saveNotificationSettings(NotificationSettings settings) {
        preferences.edit()
                .putBoolean(KEY_NOTIFICATION, settings.isNotificationAgreement())
                .putBoolean(KEY_AD, settings.isAdAgreement())
                .putBoolean(KEY_NIGHT_AD, settings.isNightAdAgreement())
                .apply();
    }

    /**
     * Null until a registration was accepted.
     */
    public NotificationSettings getNotificationSettings() {
        // The notification flag marks a saved registration. saveNotificationSettings writes all
        // three flags together, so the defaults below apply only to keys that are missing.
        if (!preferences.contains(KEY_NOTIFICATION)) {
            return null;
        }
        return new NotificationSettings(preferences.getBoolean(KEY_NOTIFICATION, true),
                preferences.getBoolean(KEY_AD, false), preferences.getBoolean(KEY_NIGHT_AD, false));
    }
}
