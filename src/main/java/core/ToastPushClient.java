/*
 * Keeps one push client per app key and one current client for the process. initialize creates a
 * client through create, which registers it by app key and stores its configuration; initialize
 * then attaches the user source and makes the client current. query, register and unregister check
 * the current client, hand the work to token helpers, and reload the cached values after a
 * successful change.
 */
package core;

import android.content.Context;
import android.text.TextUtils;

import app.push.listener.PushMessageFlagListener;
import app.push.token.PushTokenManager;
import app.push.token.PushTokenUnregistrar;
import app.push.token.PushTokenUpdater;

import com.cynovio.android.push.fcm.FirebasePushService;
import com.cynovio.android.push.listener.PushListener;
import com.cynovio.android.push.listener.PushListenerManager;

import config.NhnCloudInitializer;

import store.PushTokenStore;

import java.util.HashMap;
import java.util.Map;

/**
 * One push client per app key. initialize makes the process's current client, which query,
 * register and unregister use; the configuration is also stored so that a token refresh can
 * rebuild the client in a process where nothing initialized it.
 */
public class ToastPushClient implements PushSettings {
    private static final String TAG = "ToastPushClient";
    /**
     * Guarded by the class lock through the synchronized static methods. A later create with the
     * same app key replaces the earlier client.
     */
    private static final Map<String, ToastPushClient> clients = new HashMap<>();
    /**
     * Set only by initialize and read under the class lock in ready, so a call that races an
     * initialize sees either the old client or the new one.
     */
    private static ToastPushClient current;

    private final String pushType;
    private final ToastConfig config;
    private final PushService provider;
    private NhnCloudInitializer initializer;
    private String token;
    private String userId;

    private ToastPushClient(String pushType, ToastConfig config) {
        this.pushType = pushType;
        this.config = config;
        // The provider is made before load, and load runs in the constructor, so a new client
        // already holds its token.
        this.provider = createProvider(pushType, config.getContext());
        load();
    }

    private static PushService createProvider(String pushType, Context context) {
        // Only "FCM", in any letter case, has a provider. Any other type gives null, which ready
        // later reports as code 103.
        if ("FCM".equalsIgnoreCase(pushType)) {
            return new FirebasePushService(context);
        }
        return null;
    }

    public static synchronized ToastPushClient create(String pushType, ToastConfig config) {
        ToastPushClient client = new ToastPushClient(pushType, config);
        clients.put(config.getAppKey(), client);
        PushTokenStore.getInstance(config.getContext()).saveConfig(config);
        return client;
    }

    public static synchronized ToastPushClient find(String appKey) {
        return clients.get(appKey);
    }

    /**
     * Makes a client from the configuration and uses it for the following calls.
     */
    public static synchronized ToastPushClient initialize(String pushType, ToastConfig config) {
        ToastPushClient client = create(pushType, config);
        // Only clients made here get the initializer, so a client from create alone has no
        // fallback user id.
        client.setInitializer(NhnCloudInitializer.getInstance());
        current = client;
        Logger2.debug(TAG, "initialize(" + pushType + ", " + config + ")");
        return client;
    }

    public static void addReceiveListener(PushMessageFlagListener listener) {
        PushListenerManager.getInstance().addListener(PushListener.Type.RECEIVE_MESSAGE, listener);
    }

    /**
     * Null with result code 100 or 103 given to the reporter when no client can serve the call.
     */
    private static ToastPushClient ready(ResultReporter reporter) {
        ToastPushClient client;
        synchronized (ToastPushClient.class) {
            client = current;
        }
        // A missing client is checked before the provider, so it always reports 100 even if the
        // push type would also be unsupported.
        if (client == null) {
            reporter.report(new ToastPushResult(100, "ToastPush is not initialized."));
            return null;
        }
        if (client.provider == null) {
            reporter.report(new ToastPushResult(103, "Unsupported push type: " + client.pushType));
            return null;
        }
        return client;
    }

    private interface ResultReporter {
        void report(ToastPushResult result);
    }

    public static void query(Context context, final TokenQueryCallback callback) {
        ToastPushClient client = ready(result -> callback.onResult(result, null));
        if (client != null) {
            new PushTokenUpdater(context.getApplicationContext(), client, callback).updateRegisteredToken();
        }
    }

    /**
     * Registers the device token with the given agreements; they are kept for later registrations
     * when the server accepts them.
     */
    public static void register(Context context, final NotificationSettings settings, final TokenRegisterCallback callback) {
        final ToastPushClient client = ready(result -> callback.onResult(result, null));
        if (client == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        // Settings are saved only on success, and load rereads the cached token and user id before
        // the caller hears of it. On failure, the callback gets the result and storage is left
        // unchanged.
        new PushTokenManager(appContext, client, settings, (result, registration) -> {
            if (result.isSuccess()) {
                PushTokenStore.getInstance(appContext).saveNotificationSettings(settings);
                client.load();
            }
            callback.onResult(result, registration);
        }).start();
    }

    /**
     * Unregisters the stored token; on success it is forgotten locally too.
     */
    public static void unregister(Context context, final TokenUnregisterCallback callback) {
        final ToastPushClient client = ready(result -> callback.onResult(result, null));
        if (client == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        new PushTokenUnregistrar(appContext, client, (result, token) -> {
            if (result.isSuccess()) {
                // Once the stored token is removed, load falls back to the token from the
                // configuration, if one was set there.
                PushTokenStore.getInstance(appContext).removeToken(appContext, client.pushType);
                client.load();
            }
            callback.onResult(result, token);
        }).unregister();
    }

    public void setInitializer(NhnCloudInitializer initializer) {
        this.initializer = initializer;
    }

    /**
     * The configured sender id, else the signed-in user known to the initializer.
     */
    @Override
    public String getUserId() {
        // An empty sender id counts as unset, so the initializer's signed-in user is used; without
        // an initializer the result is null.
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }
        return initializer != null ? initializer.getUserId() : null;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public void load() {
        PushTokenStore store = PushTokenStore.getInstance(config.getContext());
        String stored = store.getStoredToken(config.getContext(), pushType);
        // Example: a stored token of null and a configured token "abc" gives "abc"; a stored token
        // always wins over the configured one.
        token = stored != null ? stored : config.getPushToken();
        userId = config.getSenderId();
    }

    @Override
    public PushService getProvider() {
        return provider;
    }

    @Override
    public String getPushType() {
        return pushType;
    }

    @Override
    public NotificationSettings getNotificationSettings() {
        // Read from the store on every call, not cached, so settings saved by register are seen at
        // once.
        return PushTokenStore.getInstance(config.getContext()).getNotificationSettings();
    }

    @Override
    public ToastConfig getConfig() {
        return config;
    }
}
