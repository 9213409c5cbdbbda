package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매 상세 정보 클래스
 */
public class MobillPurchase {
    /**
     * Keys that count as known fields. getUnknownFields leaves them out, so a key given a new
     * getter must also be added here or it will be reported as unknown as well.
     */
    private static final List KNOWN_KEYS = Arrays.asList("channel", "appId", "marketId", "userId", "paymentSeq", "productId", "productSeq", "productType", "paymentId", "linkedPaymentId", "originalPaymentId", "accessToken", "price", "currency", "specialPurchaseType", "purchaseTimeMillis", "expiryTimeMillis", "developerPayload");
    private final String jsonString;
    private final JSONObject json;

    /**
     * equals and hashCode use the text captured here. Changes made to the JSONObject after
     * construction do not affect them.
     */
    MobillPurchase(JSONObject json) {
        jsonString = json.toString();
        this.json = json;
    }

    /**
     * Access Token을 반환한다.
     *
     * @return Access Token
     */
    public String getAccessToken() {
        // isNull is true for a missing key and for an explicit JSON null, so both give null.
        if (json.isNull("accessToken")) return null;
        return json.optString("accessToken", null);
    }

    /**
     * 개발사의 부가 정보를 반환한다.
     *
     * @return 개발사 부가 정보
     */
    public String getDeveloperPayload() {
        if (json.isNull("developerPayload")) return null;
        return json.optString("developerPayload", null);
    }

    /**
     * 구독의 만료 시간(밀리초)을 반환한다.
     *
     * @return 구독 만료 시간(밀리초)
     */
    public long getExpiryTimeMillis() {
        // A missing or null value gives 0, and so does a value optLong cannot read as a number.
        if (json.isNull("expiryTimeMillis")) return 0;
        return json.optLong("expiryTimeMillis", 0);
    }

    /**
     * Returns every key not in KNOWN_KEYS, each read with getString. Returns null, not an empty
     * map, when every key is known.
     */
    public Map getUnknownFields() throws JSONException {
        Iterator<String> keys = json.keys();
        Map result = null;
        while (keys.hasNext()) {
            String key = keys.next();
            if (!KNOWN_KEYS.contains(key)) {
                // The map is created only on the first unknown key, which is why the result stays
                // null when there is none.
                if (result == null) result = new HashMap<String, Object>();
                result.put(key, json.getString(key));
            }
        }
        return result;
    }

    /**
     * 연결된 결제 번호를 반환한다.
     *
     * @return 결제 번호
     */
    public String getLinkedPaymentId() {
        if (json.isNull("linkedPaymentId")) return null;
        return json.optString("linkedPaymentId", null);
    }

    /**
     * Two purchases are equal only when their JSON text matches exactly. The same fields in a
     * different key order can compare unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MobillPurchase that = (MobillPurchase) o;
        return TextUtils.equals(jsonString, that.jsonString);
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
     * 구매의 결제 번호를 반환한다.
     *
     * @return 구매 결제 번호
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

    @Override
    public int hashCode() {
        // Hashes the same text equals compares, which keeps the two consistent.
        return jsonString.hashCode();
    }

    /**
     * 상품의 구매 금액을 반환한다.
     *
     * @return 구매 금액
     */
    public float getPrice() {
        // The double is narrowed to float and can lose precision. For example, 1234567.89 becomes
        // 1234567.875.
        if (json.isNull("price")) return 0;
        return (float) json.optDouble("price", 0);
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
     * 구매의 상품 일련번호를 반환한다.
     *
     * @return 구매의 상품 일련번호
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
     * 구매가 발생한 시간(밀리초)을 반환한다.
     *
     * @return 구매 발생 시간 (밀리초)
     */
    public long getPurchaseTimeMillis() {
        if (json.isNull("purchaseTimeMillis")) return 0;
        return json.optLong("purchaseTimeMillis", 0);
    }

    /**
     * Test 유형과 같이 특별한 구매 유형을 반환한다. "Sandbox" 값은 "Test"로 반환한다.
     *
     * @return 구매 유형 (예: "Test")
     */
    public String getSpecialPurchaseType() {
        String specialPurchaseType = null;
        if (!json.isNull("specialPurchaseType")) specialPurchaseType = json.optString("specialPurchaseType", null);
        // "Sandbox" in any letter case becomes "Test". Other values pass through unchanged, and a
        // missing value stays null.
        if ("Sandbox".equalsIgnoreCase(specialPurchaseType)) return "Test";
        return specialPurchaseType;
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
     * 유저의 식별자를 반환한다.
     *
     * @return 유저의 식별자
     */
    public String getUserId() {
        if (json.isNull("userId")) return null;
        return json.optString("userId", null);
    }

    @Override
    public String toString() {
        return "MobillPurchase: " + jsonString;
    }
}
