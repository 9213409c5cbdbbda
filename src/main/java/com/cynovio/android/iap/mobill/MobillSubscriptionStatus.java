package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobillSubscriptionStatus {
    /**
     * Unlike MobillPurchase, this list has no appId or linkedPaymentId and adds referenceStatus.
     * Those two keys therefore count as unknown here.
     */
    private static final List KNOWN_KEYS = Arrays.asList("channel", "marketId", "userId", "paymentSeq", "productId", "productSeq", "productType", "paymentId", "originalPaymentId", "accessToken", "price", "currency", "specialPurchaseType", "purchaseTimeMillis", "expiryTimeMillis", "developerPayload", "referenceStatus");
    private final String jsonString;
    private final JSONObject json;

    /**
     * equals and hashCode use the text captured here. Changes made to the JSONObject after
     * construction do not affect them.
     */
    MobillSubscriptionStatus(JSONObject json) {
        jsonString = json.toString();
        this.json = json;
    }

    /**
     * 액세스 토큰을 반환한다.
     *
     * @return 액세스 토큰
     */
    public String getAccessToken() {
        // isNull covers both a missing key and an explicit JSON null; both give null.
        if (json.isNull("accessToken")) return null;
        return json.optString("accessToken", null);
    }

    /**
     * 개발사 부가 정보를 반환한다. 값이 없으면 null을 반환한다.
     *
     * @return 개발사 부가 정보
     */
    public String getDeveloperPayload() {
        if (json.isNull("developerPayload")) return null;
        return json.optString("developerPayload", null);
    }

    /**
     * 구매의 만료 시간(밀리초)을 반환한다.
     *
     * @return 구매 만료 시간 (밀리초)
     */
    public long getExpiryTimeMillis() {
        if (json.isNull("expiryTimeMillis")) return 0;
        // A missing, null or non-numeric value gives 0.
        return json.optLong("expiryTimeMillis", 0);
    }

    /**
     * Returns keys outside KNOWN_KEYS as string values. Returns null, not an empty map, when every
     * key is known.
     */
    public Map getUnknownFields() throws JSONException {
        Iterator<String> keys = json.keys();
        Map result = null;
        while (keys.hasNext()) {
            String key = keys.next();
            if (!KNOWN_KEYS.contains(key)) {
                // The map is created only on the first unknown key.
                if (result == null) result = new HashMap<String, Object>();
                result.put(key, json.getString(key));
            }
        }
        return result;
    }

    /**
     * 원결제 번호를 반환한다.
     *
     * @return 원결제 번호
     */
    public String getOriginalPaymentId() {
        if (json.isNull("originalPaymentId")) return null;
        return json.optString("originalPaymentId", null);
    }

    /**
     * Equal only when the JSON text matches exactly, so key order matters.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MobillSubscriptionStatus that = (MobillSubscriptionStatus) o;
        return TextUtils.equals(jsonString, that.jsonString);
    }

    /**
     * 결제 번호를 반환한다.
     *
     * @return 결제 번호
     */
    public String getPaymentId() {
        if (json.isNull("paymentId")) return null;
        return json.optString("paymentId", null);
    }

    /**
     * 구매의 결제 시퀀스를 반환한다.
     *
     * @return 구매 결제 시퀀스
     */
    public String getPaymentSeq() {
        if (json.isNull("paymentSeq")) return null;
        return json.optString("paymentSeq", null);
    }

    /**
     * 상품의 구매 금액을 반환한다.
     *
     * @return 구매 금액
     */
    public float getPrice() {
        if (json.isNull("price")) return 0;
        // Narrowed from double to float. For example, 1234567.89 becomes 1234567.875.
        return (float) json.optDouble("price", 0);
    }

    @Override
    public int hashCode() {
        // Same text as equals, which keeps hashCode consistent with it.
        return jsonString.hashCode();
    }

    /**
     * 상품의 구매 통화를 반환한다.
     *
     * @return 통화 문자열
     */
    public String getCurrency() {
        if (json.isNull("currency")) return null;
        return json.optString("currency", null);
    }

    /**
     * 구매의 상품 아이템 ID를 반환한다. 이 메서드는 상품 ID 정보가 없다면 null을 반환한다.
     *
     * @return 구매의 상품 아이템 ID
     */
    public String getProductId() {
        if (json.isNull("productId")) return null;
        return json.optString("productId", null);
    }

    /**
     * 상품의 일련번호를 반환한다.
     *
     * @return 상품의 일련번호
     */
    public String getProductSeq() {
        if (json.isNull("productSeq")) return null;
        return json.optString("productSeq", null);
    }

    /**
     * 구매의 상품 유형을 반환한다.
     *
     * @return 구매의 상품 유형
     */
    public String getProductType() {
        if (json.isNull("productType")) return null;
        return json.optString("productType", null);
    }

    /**
     * 구매 발생 시간(밀리초)을 반환한다.
     *
     * @return 구매 발생 시간 (밀리초)
     */
    public long getPurchaseTimeMillis() {
        if (json.isNull("purchaseTimeMillis")) return 0;
        return json.optLong("purchaseTimeMillis", 0);
    }

    /**
     * 특별한 구매 유형을 반환한다.
     *
     * @return 구매 유형
     */
    public String getSpecialPurchaseType() {
        // Returns the stored value as is. Unlike MobillPurchase, "Sandbox" is not turned into
        // "Test" here.
        if (json.isNull("specialPurchaseType")) return null;
        return json.optString("specialPurchaseType", null);
    }

    /**
     * 스토어 ID를 반환한다.
     *
     * @return 스토어 ID
     */
    public String getMarketId() {
        if (json.isNull("marketId")) return null;
        return json.optString("marketId", null);
    }

    /**
     * 상품의 참조 상태를 반환한다.
     *
     * @return 상품의 상태
     */
    public String getReferenceStatus() {
        // Only this class reads referenceStatus; it is absent from MobillPurchase.
        if (json.isNull("referenceStatus")) return null;
        return json.optString("referenceStatus", null);
    }

    /**
     * 구매의 유저 식별자를 반환한다.
     *
     * @return 유저 식별자
     */
    public String getUserId() {
        if (json.isNull("userId")) return null;
        return json.optString("userId", null);
    }

    @Override
    public String toString() {
        return "MobillSubscriptionStatus: " + jsonString;
    }
}
