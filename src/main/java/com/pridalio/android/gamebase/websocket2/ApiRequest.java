package com.pridalio.android.gamebase.websocket2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * ApiRequest
 * - WebSocket API 호출 데이터를 가진 요청 객체
 */
public class ApiRequest {
    /**
     * 호출 응답 후 콜백 핸들링시 필요한 트랜젝션 ID
     */
    private String transactionId = UUID.randomUUID().toString();

    /**
     * 상품 ID
     */
    private final String productId;

    /**
     * API ID
     */
    private final String apiId;

    /**
     * API 버전
     */
    private final String version;

    /**
     * 앱 ID
     */
    private final String appId;

    /**
     * HTTP Header 정보
     */
    private Map<String, Object> headers;

    /**
     * 요청 파라미터
     */
    private Map<String, Object> parameters;

    /**
     * 요청 페이로드
     */
    private Map<String, Object> payload;

    /**
     * 타임 아웃 시간
     */
    private int timeout;

    /**
     * Returns an instance of {@link ApiRequest}.
     *
     * @param productId   Gamebase Toast: 상품 ID
     * @param apiId       호출할 API ID
     * @param version     API 버전
     * @param appId       Gamebase 앱 ID
     * @param accessToken Gamebase 유저 access token
     * @param timeout     Timeout 시간
     */
    public ApiRequest(@NonNull String productId, @NonNull String apiId, @NonNull String version, @NonNull String appId, String accessToken, int timeout) {
        this.productId = productId;
        this.apiId = apiId;
        this.version = version;
        this.appId = appId;
        this.timeout = timeout;

        // A null or empty token adds no header, and headers stays null.
        if (!TextUtils.isEmpty(accessToken)) {
            addHeader("X-TCGB-Access-Token", accessToken);
        }
    }

    public String getApiId() {
        return apiId;
    }

    /**
     * 헤더 파라미터를 추가합니다.
     *
     * @param key   헤더 키
     * @param value 헤더 값
     */
    public void addHeader(@NonNull String key, @NonNull Object value) {
        // The maps are created on first use, so getHeaders, getParameters and getPayload return
        // null until something is added.
        if (headers == null) {
            headers = new HashMap<>();
        }

        headers.put(key, value);
    }

    public String getVersion() {
        return version;
    }

    /**
     * WebSocket 요청 파라미터를 추가합니다.
     *
     * @param key   파라미터 이름
     * @param value 파라미터 값
     */
    public final void addParameter(@NonNull String key, @NonNull Object value) {
        if (parameters == null) {
            parameters = new HashMap<>();
        }

        parameters.put(key, value);
    }

    public String getAppId() {
        return appId;
    }

    /**
     * WebSocket 요청 페이로드를 추가합니다.
     *
     * @param key   페이로드 데이터 키
     * @param value 페이로드 데이터 값
     */
    public final void addPayload(@NonNull String key, @NonNull Object value) {
        if (payload == null) {
            payload = new HashMap<>();
        }

        payload.put(key, value);
    }

    public Map<String, Object> getHeaders() {
        // Returns the live map, which send adds the transaction header to.
        return headers;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }

    public String getProductId() {
        return productId;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getLoggedInInfo() {
        // Returns the random UUID made once per instance. The client uses it as the
        // pending-request key and the transaction header.
        return transactionId;
    }
}
