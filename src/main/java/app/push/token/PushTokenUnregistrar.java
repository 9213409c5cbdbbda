/*
 * Unregisters the locally stored push token on the push server and reports the outcome to the
 * callback. With no stored token it reports code 0 and a null token without calling the server.
 * Otherwise it sends a TokenUnregistration of push type and token through PushApiClient. A server
 * failure becomes code 104 and is logged through LogReporter before it is reported.
 */
package app.push.token;

import android.content.Context;
import android.text.TextUtils;

import com.cynovio.android.push.CynoVioPushException;

import util.MainThreadUtil;

import core.ToastConfig;
import core.ToastPushResult;
import core.PushSettings;
import core.TokenUnregisterCallback;

import logging.LogReporter;

import push.api.client.ApiCallback;
import push.api.client.PushApiClient;
import push.api.client.TokenUnregistration;

public final class PushTokenUnregistrar {

    private final Context context;
    private final PushSettings pushConfig;
    private final TokenUnregisterCallback callback;

    public PushTokenUnregistrar(Context context, PushSettings pushConfig, TokenUnregisterCallback callback) {
        this.context = context;
        this.pushConfig = pushConfig;
        this.callback = callback;
    }

    /**
     * Reports through MainThreadUtil.post. The token passed back is the server response on success
     * and null otherwise.
     */
    public void unregister() {
        ToastConfig config = pushConfig.getConfig();
        pushConfig.load();
        String currentToken = pushConfig.getToken();
        
        if (TextUtils.isEmpty(currentToken)) {
            notifyUnregistered(
                new ToastPushResult(0, "Already a token has been unregistered."),
                null);
            
            return;
        }

        TokenUnregistration tokenUnregistration = new TokenUnregistration(pushConfig.getPushType(), currentToken);
        PushApiClient client = new PushApiClient(this.context, config.getServerType(), config.getServiceZone());
        // A final copy for the anonymous callback, which logs it on failure.
        final String token = currentToken;
        client.unregisterToken(config.getAppKey(), tokenUnregistration, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // The server response is cast to String and passed back to the callback as the
                // token.
                notifySuccess((String) response);
            }

            @Override
            public void onFailure(CynoVioPushException e) {
                // The server's error code is not mapped here: every failure becomes 104, unlike in
                // PushTokenUpdater.
                ToastPushResult result = new ToastPushResult(104, e.getMessage(), e);
                
                // Log event
                logUnregisterError("UNREGISTER", pushConfig.getUserId(), token, "Failed to unregister token.", e);
                
                notifyUnregistered(result, null);
            }

            private void notifySuccess(String result) {
                notifyUnregistered(ToastPushResult.success(), result);
            }
        });
    }

    /**
     * Every outcome, including the early return for an empty token, is delivered through this
     * post.
     */
    private void notifyUnregistered(final ToastPushResult result, final String token) {
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result, token);
            }
        });
    }
    
    /**
     * The extras are null; the throwable is forwarded unchanged.
     */
    private void logUnregisterError(String action, String senderId, String token, String description, Throwable throwable) {
        LogReporter.logInfoEventIfEnabled(this.context, action, description, this.pushConfig.getPushType(),
                senderId, token, null, throwable);
    }

}
