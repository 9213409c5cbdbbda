/*
 * Wraps the server's product-list response and reads the app id, the app usage status and the
 * product array, turning each array element into a ProductDetails2.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProductDetailsResult {
    private final String json;
    private final JSONObject jsonObject;

    /**
     * package private constructor.
     */
    ProductDetailsResult(@NonNull JSONObject jsonObject) {
        this.json = jsonObject.toString();
        this.jsonObject = jsonObject;
    }

    @Nullable
    String getAppId() {
        if (jsonObject.isNull("appId")) {
            return null;
        }
        return jsonObject.optString("appId", null);
    }

    /**
     * 구매 등록된 상품목록을 조회한다.
     *
     * @return 상품 목록.
     */
    @NonNull List getProducts() throws JSONException {
        // getJSONArray throws JSONException when productList is missing or is not an array, so an
        // absent list is an error rather than an empty result. Each call builds a new list.
        JSONArray array = jsonObject.getJSONArray("productList");
        List list = new ArrayList();

        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (item != null) {
                list.add(new ProductDetails2(item));
            }
        }

        return list;
    }

    /**
     * 어플리케이션 사용 여부를 조회한다.
     *
     * @return 어플리케이션이 사용 중인 경우 {@code true}, 그렇지 않은 경우 {@code false}.
     */
    boolean isAppInUse() {
        String status = null;
        if (!jsonObject.isNull("appUsingStatus")) {
            status = this.jsonObject.optString("appUsingStatus", null);
        }

        // Same rule as ProductDetails2.isInUse: only an appUsingStatus of USE, ignoring case,
        // counts as in use.
        return status != null && status.equalsIgnoreCase("USE");
    }

    @NonNull
    @Override
    public String toString() {
        return "QueryProductDetailsResult: " + json;
    }
}
