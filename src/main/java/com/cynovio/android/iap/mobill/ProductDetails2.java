/*
 * Wraps one product JSON object from the server and reads its fields on demand. Each getter
 * returns null both for a missing key and for an explicit JSON null. getExtras returns the fields
 * left after the reserved keys are removed. Equality and hash code use the JSON text captured at
 * construction, so objects with the same fields in a different key order may compare unequal.
 */
package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONObject;

import json.JsonUtils;

/**
 * 상품 정보 클래스.
 */
public class ProductDetails2 {
    /**
     * These keys have their own getters; getExtras removes them so the extras hold only fields not
     * otherwise exposed.
     */
    private static final String[] RESERVED_KEYS = {"productId", "productSeq",
        "productType", "productName", "usingStatus"};

    private final String json;
    private final JSONObject jsonObject;

    /**
     * package private constructor.
     */
    ProductDetails2(@NonNull JSONObject jsonObject) {
        // The text is taken once, so later changes to jsonObject affect the getters but not
        // equals, hashCode or toString.
        this.json = jsonObject.toString();
        this.jsonObject = jsonObject;
    }

    @Nullable
    public Map getExtras() {
        Map extrasMap = JsonUtils.toMap(jsonObject);
        for (String key : RESERVED_KEYS) {
            extrasMap.remove(key);
        }

        // An object holding only reserved keys yields null rather than an empty map.
        return extrasMap.isEmpty() ? null : extrasMap;
    }

    /**
     * 특정 상품을 식별하기 위한 상품 ID 를 조회한다.
     *
     * @return 해당 상품의 고유 ID.
     */
    @Nullable
    public String getProductId() {
        // isNull is true for both an absent key and JSON null, so this check keeps an explicit
        // null from reaching optString.
        if (jsonObject.isNull("productId")) {
            return null;
        }
        return jsonObject.optString("productId", null);
    }

    @Nullable
    public String getProductSeq() {
        if (jsonObject.isNull("productSeq")) {
            return null;
        }
        return jsonObject.optString("productSeq", null);
    }

    /**
     * 상품명을 조회한다.
     *
     * @return 상품명.
     */
    @Nullable
    public String getProductName() {
        if (jsonObject.isNull("productName")) {
            return null;
        }
        return jsonObject.optString("productName", null);
    }

    /**
     * 상품 타입을 조회한다.
     *
     * @return 상품 타입.
     */
    @Nullable
    public String getProductType() {
        if (jsonObject.isNull("productType")) {
            return null;
        }
        return jsonObject.optString("productType", null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance never equals a ProductDetails2.
        if (o == null || getClass() != o.getClass()) return false;
        ProductDetails2 that = (ProductDetails2) o;
        return TextUtils.equals(this.json, that.json);
    }

    /**
     * 사용 여부 값을 조회한다.
     *
     * @return 상품이 사용 중일 경우 {@code true} 그렇지 않은 경우 {@code false}.
     */
    public boolean isInUse() {
        String status = null;
        if (!jsonObject.isNull("usingStatus")) {
            status = this.jsonObject.optString("usingStatus", null);
        }

        // Only a usingStatus of USE, in any letter case, counts as in use; a missing key, a null
        // or any other value gives false.
        return status != null && status.equalsIgnoreCase("USE");
    }

    @Override
    public int hashCode() {
        return json.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "MobillProductDetails: " + json;
    }
}
