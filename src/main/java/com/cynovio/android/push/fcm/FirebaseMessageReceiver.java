/*
 * Firebase messaging service callbacks. A received message is converted to a push message and
 * handed to the push dispatcher together with a value read from the RemoteMessage. On a token
 * refresh, onNewToken relies on the app key, client config and push token stored by an earlier
 * initialization, and does nothing if any is missing. Otherwise it reuses the client registered
 * under that app key or builds an FCM client from the stored sender id, tenant and config. It then
 * starts a PushTokenManager whose callback logs the registration outcome together with the
 * previously stored token.
 */
package com.cynovio.android.push.fcm;

import core.Logger2;
import core.PushMessageDispatcher;
import core.TokenRegisterCallback;
import core.RegistrationParams;
import core.ToastConfig;
import core.ToastPushClient;
import core.ToastPushResult;

import app.logger.LogLevel;

import app.push.fcm.FcmMessageConverter;

import app.push.token.PushTokenManager;

import config.NhnCloudInitializer;

import config.ClientConfig;

import logging.LogReporter;

import store.PushTokenStore;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessageReceiver extends FirebaseMessagingService {

    private static final String tag = FirebaseMessageReceiver.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Context context = this;

        // convert to push message and dispatch to client application
        PushMessageDispatcher.dispatch(
                context,
                new FcmMessageConverter(remoteMessage).toPushMessage(context),
                remoteMessage.P3()
        );
    }

    @Override
    public void onNewToken(String newToken) {
        Context context = FirebaseMessageReceiver.this;
        PushTokenStore db = PushTokenStore.getInstance(context);

        final String appKey = db.getAppKey();
        String pushToken = db.getPushToken();
        ClientConfig clientConfig = db.getClientConfig();

        // Missing stored values mean initialization never completed, so the refresh is only logged
        // and no registration starts.
        if (TextUtils.isEmpty(appKey) || clientConfig == null || pushToken == null) {
            Logger2.info(tag, "It's the first time that you get a token. " +
                    "Or You must initialize the ToastPush by calling ToastPush.initialize(...).");
            return;
        }
        ToastPushClient client = ToastPushClient.find(appKey);

        // When no client exists for the app key, one is rebuilt from the stored values so that
        // registration can proceed without the app initializing the SDK again.
        if (client == null) {
            client = ToastPushClient.create(
                    "FCM",
                    new ToastConfig.ToastConfigBuilder(
                            FirebaseMessageReceiver.this,
                            appKey
                    ).setPushToken(pushToken)
                            .setClientConfig(clientConfig)
                            .setSenderId(db.getSenderId())
                            .setTenant(db.getTenant())
                            .build()
            );
            client.setInitializer(NhnCloudInitializer.getInstance());
        }

        // Read before registration starts, so that the callback reports the token held prior to
        // this refresh as oldToken.
        final String oldToken = db.getStoredToken(
                context,
                "FCM"
        );

        PushTokenManager manager = new PushTokenManager(
                context,
                client,
                null,
                new TokenRegisterCallback() {
                    @Override
                    public void onResult(ToastPushResult result, RegistrationParams params) {
                        // Logged for every outcome with the result's cause; when params is null,
                        // user id and token are logged as null.
                        Map<String, Object> extras = new HashMap<String, Object>();
                        extras.put("oldToken", oldToken);

                        LogReporter.logEvent(
                                FirebaseMessageReceiver.this,
                                LogLevel.INFO,
                                "REGISTER",
                                "Update FCM token : " + result.getMessage(),
                                "FCM",
                                params != null ? params.getUserId() : null,
                                params != null ? params.getToken() : null,
                                extras,
                                result.getCause());
                    }
                }
        );

        // Registration runs from here; its outcome arrives only through the callback above.
        manager.start();
    }
}
