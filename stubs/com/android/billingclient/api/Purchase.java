// Stand-in for Play Billing's Purchase: one purchase, read from its JSON (as the store hands it
// back) and signature. The JSON fields are orderId, productIds, purchaseToken, purchaseState
// (a PurchaseState value), acknowledged, obfuscatedAccountId, obfuscatedProfileId,
// developerPayload and purchaseTime.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    /** The account identifiers, or null when the flow set neither. */
    public AccountIdentifiers a() {
        String accountId = json.optString("obfuscatedAccountId", null);
        String profileId = json.optString("obfuscatedProfileId", null);
        if (accountId == null && profileId == null) {
            return null;
        }
        return new AccountIdentifiers(accountId, profileId);
    }

    /** The developer payload. */
    public String b() {
        return json.optString("developerPayload");
    }

    /** The order id; empty for a purchase without an order. */
    public String c() {
        return json.optString("orderId");
    }

    /** The original JSON. */
    public String d() {
        return originalJson;
    }

    /** The product ids. */
    public List<String> e() {
        JSONArray ids = json.optJSONArray("productIds");
        if (ids == null) {
            return Collections.emptyList();
        }
        List<String> products = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            products.add(ids.optString(i));
        }
        return products;
    }

    public List<String> getProducts() {
        return e();
    }

    public String getOrderId() {
        return c();
    }

    public String getOriginalJson() {
        return d();
    }

    public int getPurchaseState() {
        return f();
    }

    public String getPurchaseToken() {
        return g();
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return a();
    }

    /** Whether a subscription renews by itself; a one-time purchase does not. */
    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing", false);
    }

    /** The purchase state (PurchaseState). */
    public int f() {
        return json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    /** The purchase token. */
    public String g() {
        return json.optString("purchaseToken", json.optString("token"));
    }

    /** The signature. */
    public String h() {
        return signature;
    }

    /** Whether the purchase has been acknowledged. */
    public boolean i() {
        return json.optBoolean("acknowledged", false);
    }

    public boolean isAcknowledged() {
        return i();
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
