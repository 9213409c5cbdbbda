/*
 * Queries the push server for the registration that matches the locally stored token. With no
 * stored token it reports code 105 without calling the server. Otherwise it sends a TokenInfo of
 * token, push type and a sender id, which is set only for the NOTIFICATION_HUB server type. Server
 * failures pass through PushErrorMapper, so a not-found response is also reported as 105.
 */
package app.push.token;

import android.content.Context;
import android.text.TextUtils;

import com.cynovio.android.push.CynoVioPushException;

import util.MainThreadUtil;
import util.StringUtils;

import core.ToastConfig;
import core.ToastPushResult;
import core.RegistrationParams;
import core.PushSettings;
import core.TokenQueryCallback;

import app.core.DeviceInfo;

import push.api.client.ApiCallback;
import push.api.client.PushApiClient;
import push.api.client.TokenInfo;

/**
 * Looks up the stored token on the push server and reports the result to the listener, always
 * through MainThreadUtil.post.
 */
public final class PushTokenUpdater {
    private final Context context;
    private final PushSettings pushConfig;
    private final TokenQueryCallback listener;

    public PushTokenUpdater(Context context, PushSettings pushConfig, TokenQueryCallback listener) {
        this.context = context;
        this.pushConfig = pushConfig;
        this.listener = listener;
    }

    public void updateRegisteredToken() {
        ToastConfig config = pushConfig.getConfig();
        String pushType = pushConfig.getPushType();
        pushConfig.load();
        String currentToken = pushConfig.getToken();
        String senderId = null;
        
        // Both null and empty tokens take this path.
        if (TextUtils.isEmpty(currentToken)) { //토큰 정보가 없어 조회하지 않고 에러 콜백을 반환한다.
            notifyListener(
                new ToastPushResult(105, "Token has never been registered."),
                null
            );
            return;
        }
        
        // For any other server type the sender id stays null in the TokenInfo.
        if ("NOTIFICATION_HUB".equals(config.getServerType())) {
            senderId = pushConfig.getUserId();
            // The stored user id is used when present; otherwise the device id from DeviceInfo is
            // used.
            if (StringUtils.isNullOrEmpty(senderId)) {
                senderId = DeviceInfo.getInstance().getDeviceId(this.context);
            }
        }
        
        TokenInfo tokenInfo = new TokenInfo(currentToken, pushType, senderId);
        PushApiClient client = new PushApiClient(this.context, config.getServerType(), config.getServiceZone());
        client.queryToken(config.getAppKey(), tokenInfo, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // The response is cast to RegistrationParams and handed to the listener with a
                // success result.
                notifySuccess((RegistrationParams) response);
            }

            @Override
            public void onFailure(CynoVioPushException e) {
                // For example, server code 40401 becomes 105 and 500 becomes 104; the original
                // exception is kept as the cause.
                int error = PushErrorMapper.toPushErrorCode(e.getCode());
                ToastPushResult result = new ToastPushResult(error, e.getMessage(), e);
                notifyListener(result, null);
            }

            private void notifySuccess(RegistrationParams registration) {
                notifyListener(ToastPushResult.success(), registration);
            }
        });
    }

    /**
     * Every failure reaches the listener with a null registration.
     */
    private void notifyListener(final ToastPushResult result, final RegistrationParams registration) {
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result, registration);
            }
        });
    }
}
