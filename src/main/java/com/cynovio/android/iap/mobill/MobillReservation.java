package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

import json.JsonUtils;

/**
 * 구매 예약 정보 클래스
 */
public class MobillReservation {
    /**
     * These keys are removed by getUnknownFields.
     */
    private static final String[] RESERVATION_KEYS = new String[]{"productId", "marketId", "appId", "paymentSeq", "userKey", "registerTimeMillis", "accessToken"};
    private final String jsonString;
    private final JSONObject json;

    MobillReservation(JSONObject json) {
        jsonString = json.toString();
        this.json = json;
    }

    public String getAccessToken() {
        if (json.isNull("accessToken")) return null;
        return json.optString("accessToken", null);
    }

    /**
     * Starts from the map JsonUtils.toMap builds from the JSON, then removes RESERVATION_KEYS.
     */
    public Map getUnknownFields() {
        Map fields = JsonUtils.toMap(json);
        for (String key :
                RESERVATION_KEYS) {
            fields.remove(key);
        }
        // Empty becomes null, the same contract as MobillPurchase.getUnknownFields.
        return fields.isEmpty() ? null : fields;
    }

    /**
     * 결제 번호를 반환한다.
     *
     * @return 결제 번호
     */
    public String getPaymentSeq() {
        if (json.isNull("paymentSeq")) return null;
        return json.optString("paymentSeq", null);
    }

    /**
     * 예약한 상품 아이템 ID를 반환한다.
     *
     * @return 예약한 상품 아이템 ID
     */
    public String getProductId() {
        if (json.isNull("productId")) return null;
        return json.optString("productId", null);
    }

    /**
     * 예약을 등록한 시간(밀리초)을 반환한다.
     *
     * @return 예약 등록 시간(밀리초)
     */
    public long getRegisterTimeMillis() {
        // A missing or null value gives 0.
        if (json.isNull("registerTimeMillis")) return 0;
        return json.optLong("registerTimeMillis", 0);
    }

    /**
     * Equality is exact JSON text, so key order matters.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MobillReservation that = (MobillReservation) o;
        return TextUtils.equals(jsonString, that.jsonString);
    }

    /**
     * 예약을 등록한 유저 식별자를 반환한다.
     *
     * @return 유저 식별자
     */
    public String getUserKey() {
        if (json.isNull("userKey")) return null;
        return json.optString("userKey", null);
    }

    @Override
    public int hashCode() {
        return jsonString.hashCode();
    }

    @Override
    public String toString() {
        return "MobillReservation: " + jsonString;
    }
}
