package app.push.token;

import android.content.Context;
import android.text.TextUtils;

import com.cynovio.android.push.CynoVioPushException;

import util.MainThreadUtil;
import util.StringUtils;
import util.TimeZoneUtil;

import core.ToastConfig;
import core.ToastPushResult;
import core.RegistrationParams;
import core.NotificationSettings;
import core.PushSettings;
import core.PushTokenCallback;
import core.TokenQueryCallback;
import core.TokenRegisterCallback;

import app.logger.LogLevel;

import app.core.DeviceInfo;

import logging.LogReporter;

import push.api.client.ApiCallback;
import push.api.client.PushApiClient;
import push.api.client.TokenInfo;
import push.api.client.TokenRegistration;

import store.PushTokenStore;

import java.util.HashMap;
import java.util.Map;

/*
** Push 플랫폼 Provider에서 제공 받는 DeviceToken으로 Push서버에 등록하고, 디바이스 토큰을 설정하기 위해 사용된다.
* 저장된 uid 또는 알림 설정이 없으면 등록되어 있는 토큰을 먼저 조회한 후 등록한다.

** Token register 플로우
1. Provider를 통해 토큰 가져오기
2. Push 서버에 등록하기
3. 디바이스 토큰 설정하여 결과 응답하기
* */
public final class PushTokenManager {
    
    private final Context context;
    private final PushSettings pushConfig;
    private final TokenRegisterCallback callback;
    
    private String senderId; // 단말 고유 ID, 받아온 senderId가 없으면 단말의 deviceId를 대신하여 사용한다.
    private NotificationSettings provider; // 알림 설정
    private String tenant; // 테넌트 ID
    private String pushToken; // 등록되어 있는 토큰
    

    public PushTokenManager(Context context,
                             PushSettings pushConfig,
                             NotificationSettings provider,
                             TokenRegisterCallback callback) {
        
        this.context = context;
        this.pushConfig = pushConfig;
        this.provider = provider;
        this.callback = callback;
    }
    
    /**
     * The uid and token are read before pushConfig.load(), so they hold the values from before the
     * reload.
     */
    public void start() {
        senderId = pushConfig.getUserId();
        pushToken = pushConfig.getToken();
        tenant = pushConfig.getConfig().getTenant();
        pushConfig.load();
        
        // With both uid and settings known, the server lookup is skipped and registration starts
        // directly. Otherwise the lookup may fill them in.
        if (StringUtils.isNullOrEmpty(senderId) || provider == null) {
            syncPushToken();
        } else {
            registerToken();
        }
    }
    
    private void syncPushToken() {
        updateToken(pushToken, new TokenQueryCallback() {
            @Override
            public void onResult(ToastPushResult result, final RegistrationParams registration) {
                
                // 1. 등록되어있는 토큰으로 조회하는 서버 API요청시 105(토큰 없음) 에러 응답 시에는 토큰 재등록
                // 2. 105를 제외한 나머지 에러 응답 시에는 에러 응답
                
                if (result.isFailure() && result.getCode() != 105) {
                    notifyResult(result, null);
                    return;
                }
                
                // no token or unknown token => re-registration
                if (registration != null) {
                    // Only fills gaps: a uid or settings that are already set are kept over the
                    // server's values.
                    if (StringUtils.isNullOrEmpty(senderId)) {
                        senderId = registration.getUserId();
                    }
                        
                    if (provider == null) {
                        provider = registration.getNotificationSettings(); // update notification settings
                    }
                }
                // Reached on success and on code 105. Code 105 includes having no stored token, in
                // which case registration is null.
                registerToken();
            }
        });
    }
    
    private void registerToken() {
        // provider 에 token 요청
        this.pushConfig.getProvider().requestToken(this.context, new PushTokenCallback() {
            @Override
            public void onResult(ToastPushResult result, final String token) {
                // 1. Provider를 통해 토큰 가져오기 ==> 실패 시, 에러 응답
                if (result.isFailure()) {
                    // Provider로부터 토큰을 가져오지 못했으므로, 실패에 대한 이력을 남기고 콜백을 반환한다.
                    logTokenError("GET_TOKEN", token, "Failed to get a token with a push provider",
                            result.getMessage(), result.getCause());
                    notifyResult(result, null);
                    return;
                }
                
                // A success result with an empty token is reported as code 101 instead of the
                // provider's result.
                if (StringUtils.isNullOrEmpty(token)) {
                    // Provider로부터 받은 토큰이 비어 있으므로, 실패에 대한 이력을 남기고 콜백을 반환한다.
                    logTokenError("GET_TOKEN", token, "Failed to get a token with a push provider",
                            result.getMessage(), result.getCause());
                    notifyResult(new ToastPushResult(101, "Token is null or empty"), null);
                    return;
                }
                
                // 단말 Device ID를 가져온다.
                final String deviceId = DeviceInfo.getInstance().getDeviceId(context);
                
                // 멀티 테넌트를 위해 단말 토큰 + 테넌트 ID를 단말 토큰으로 전송
                final String pushToken;
                // With tenant "t1", provider token "abc" is sent as "abc#tenant=t1". The token
                // saved locally after registration stays the raw "abc".
                if (tenant != null) {
                    pushToken = token + "#tenant=" + tenant;
                } else {
                    pushToken = token;
                }
                // uid가 없으면 단말 Device ID를 사용한다.
                if (StringUtils.isNullOrEmpty(senderId)) {
                    senderId = deviceId;
                }
                
                // 원격 푸시 서버에 등록/갱신 요청
                if (provider == null) {
                    // Fallback order for settings is the constructor or server value, then the
                    // stored settings, then the defaults.
                    NotificationSettings p = pushConfig.getNotificationSettings();
                    provider = p != null ? p : NotificationSettings.createDefault();
                }
                ToastConfig config = pushConfig.getConfig();
                final String pushType = pushConfig.getProvider().getPushType();
                TokenRegistration.Builder builder = TokenRegistration.builder(pushToken)
                        .setNotificationSettings(provider)
                        .setCountry(config.getCountry())
                        .setLanguage(config.getLanguage())
                        .setDeviceId(deviceId)
                        .setPushType(pushType)
                        .setTimezoneId(TimeZoneUtil.getTimeZoneId())
                        .setUid(senderId);
    
                // Only a non-empty stored token that differs triggers the refresh log and the
                // old-token field; a first registration sends no old token.
                if (!StringUtils.isNullOrEmpty(PushTokenManager.this.pushToken)
                        && !token.equals(PushTokenManager.this.pushToken)) {
                    logRegisterEvent("REGISTER", pushToken, PushTokenManager.this.pushToken, "Refresh a token");
                    
                    // 등록되어있는 토큰과 Provider를 통해 가져온 token이 다른 경우
                    // 기존 등록되어있는 token은 현재 저장되어 있는 PushTokenManager.this.pushToken에서 가지고 온다.
                    builder.setOldToken(PushTokenManager.this.pushToken); // 이전 토큰
                }

                // 2. Push 서버에 등록하기
                PushApiClient client = new PushApiClient(context, config.getServerType(), config.getServiceZone());
                client.registerToken(config.getAppKey(), builder.build(), new ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        handleRegistration((RegistrationParams) response);
                    }
                    
                    @Override
                    public void onFailure(CynoVioPushException e) {
                        // Push Server로부터 토큰을 등록하지 못했으므로, 실패에 대한 콜백을 반환한다.
                        ToastPushResult result = new ToastPushResult(104, e.getMessage(), e);
                        notifyResult(result, null);
                    }
                    
                    private void handleRegistration(RegistrationParams registration) {
                        // 3. 디바이스 토큰 설정하여 결과 응답하기
                        PushTokenStore configStore = PushTokenStore.getInstance(context);
                        // Saved only after the server accepts the token, so a failed registration
                        // leaves the locally stored token unchanged.
                        configStore.saveToken(context, pushType, token); // Provider로부터 받은 토큰을 로컬에 저장한다.
                        
                        notifyResult(ToastPushResult.success(), registration);
                    }
                });
            }
        });
    }
    
    private void updateToken(String token, final TokenQueryCallback callback) {
        // A missing token short-circuits with code 105 and no request is sent; syncPushToken
        // treats that as a reason to register anew.
        if (TextUtils.isEmpty(token)) {
            // 저장된 토큰이 없으므로 조회하지 않고 에러 콜백을 반환한다.
            callback.onResult(new ToastPushResult(105, "Token has never been registered."), null);
            return;
        }
        
        String pushType = pushConfig.getPushType();
        ToastConfig config = pushConfig.getConfig();
        String senderId = null;
        // Only NOTIFICATION_HUB servers receive a uid, falling back to the device ID when the uid
        // is empty. Other server types get null.
        if ("NOTIFICATION_HUB".equals(config.getServerType())) {
            senderId = this.senderId;
            if (StringUtils.isNullOrEmpty(senderId)) {
                senderId = DeviceInfo.getInstance().getDeviceId(this.context);
            }
        }
        TokenInfo tokenInfo = new TokenInfo(token, pushType, senderId);
        PushApiClient client = new PushApiClient(this.context, config.getServerType(), config.getServiceZone());
        client.queryToken(config.getAppKey(), tokenInfo, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                notifySuccess((RegistrationParams) response);
            }
            
            @Override
            public void onFailure(CynoVioPushException e) {
                // Not-found server codes become 105, which leads to re-registration. All other
                // codes become 104 and end the flow.
                int error = PushErrorMapper.toPushErrorCode(e.getCode());
                ToastPushResult result = new ToastPushResult(error, e.getMessage(), e);
                // Called directly, not posted. The final user callback is posted later through
                // notifyResult.
                callback.onResult(result, null);
            }
            
            private void notifySuccess(RegistrationParams registration) {
                callback.onResult(ToastPushResult.success(), registration);
            }
        });
    }
    
    /**
     * Every final outcome goes through MainThreadUtil.post, so the user callback is never invoked
     * inline from this class.
     */
    private void notifyResult(final ToastPushResult result, final RegistrationParams registration) {
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result, registration);
            }
        });
    }
    
    private void logTokenError(String action, String token, String description, String detailMessage, Throwable exception) {
        // detailMessage may be null; HashMap stores it as is.
        Map<String, String> extras = new HashMap<>();
        extras.put("detailMessage", detailMessage);
        
        LogReporter.logEvent(this.context, LogLevel.ERROR, action,
                description, this.pushConfig.getPushType(),
                senderId, token, extras, exception);
    }
    
    private void logRegisterEvent(String action, String token, String oldToken, String description) {
        LogReporter.logOldTokenEvent(this.context, action, description, this.pushConfig.getPushType(), senderId, token, oldToken);
    }
}
