// Stand-in for Play Billing's BillingClient: the client side of the Play store. No store app is
// here; this stand-in keeps a plain store of its own in the process and answers unpaid: a purchase
// flow ends with USER_CANCELED and no purchase, unless a test's own call to setTestPurchase has
// set the purchase the next flow completes with. Completed purchases are owned until consumed.
// Product details name what was asked for, with the one-time price of the store's catalogue
// (setProductPrice), if it has one.
// Connection, queries, acknowledgement and consumption answer on the calling thread; the outcome
// of a purchase flow goes to the PurchasesUpdatedListener on the main thread, as the store does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /** Purchases owned on this device, by purchase token (JSON as handed back). */
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static String testOrderId;
    private static String testPurchaseToken;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    /**
     * Kept but never called here, whereas the store calls this listener when the user picks the
     * developer's own billing in a purchase flow.
     */
    private final DeveloperProvidedBillingListener developerBillingListener;
    private volatile boolean ready;

    private BillingClient(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        developerBillingListener = builder.developerBillingListener;
    }

    /**
     * Test hook: the next purchase flow completes, with this order id and purchase token, for the
     * product and account the flow is launched with. Without it no purchase completes.
     */
    private static final Map<String, ProductDetails.OneTimePurchaseOfferDetails> prices = new LinkedHashMap<>();

    /**
     * The store's catalogue: the one-time price of a product, as the console sets it. Products
     * without one are described with no offer.
     */
    public static synchronized void setProductPrice(String productId, double price, String currency) {
        prices.put(productId, new ProductDetails.OneTimePurchaseOfferDetails(
                String.format(java.util.Locale.US, "%s %.2f", currency, price), "offer-" + productId,
                Math.round(price * 1_000_000), currency));
    }

    public static synchronized void setTestPurchase(String orderId, String purchaseToken) {
        testOrderId = orderId;
        testPurchaseToken = purchaseToken;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), new ArrayList<>());
            return;
        }
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails.OneTimePurchaseOfferDetails offer;
            synchronized (BillingClient.class) {
                offer = prices.get(product.productId);
            }
            // Every product asked for is described, with its id as title, an empty description and
            // no subscription offers even for a subs product, whereas the store leaves out
            // products it does not sell and gives the console's text and base plans.
            details.add(new ProductDetails(product.productId, product.productType, product.productId, "", offer, null));
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
        if (!ready) {
            responseListener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), new ArrayList<>());
            return;
        }
        List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (JSONObject json : owned.values()) {
                if (productType.equals(json.optString("productType"))) {
                    purchases.add(toPurchase(json));
                }
            }
        }
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
    }

    /**
     * The activity, the offer token and the developer billing option go unused here, while the
     * store shows its purchase screen over the given activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        if (params.productDetailsParams.size() != 1 || params.productDetailsParams.get(0).productDetails == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "one product is required");
        }
        ProductDetails product = params.productDetailsParams.get(0).productDetails;
        BillingResult outcome;
        List<Purchase> purchases = null;
        synchronized (BillingClient.class) {
            if (testPurchaseToken == null) {
                outcome = result(BillingResponseCode.USER_CANCELED, "no purchase was made");
            } else if (ownsProduct(product.d()) && ProductType.INAPP.equals(product.e())) {
                outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "the product is already owned");
            } else {
                JSONObject json = newPurchase(product, params);
                owned.put(testPurchaseToken, json);
                testOrderId = null;
                testPurchaseToken = null;
                purchases = new ArrayList<>();
                purchases.add(toPurchase(json));
                outcome = result(BillingResponseCode.OK, "");
            }
        }
        final List<Purchase> updated = purchases;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(outcome, updated));
        }
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Unlike the store, which answers SERVICE_DISCONNECTED when the client is not connected, this
     * method and consumeAsync do not check the connection.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult outcome;
        synchronized (BillingClient.class) {
            JSONObject json = owned.get(params.purchaseToken);
            if (json == null) {
                outcome = result(BillingResponseCode.ITEM_NOT_OWNED, "no purchase with this token");
            } else {
                try {
                    json.put("acknowledged", true);
                    outcome = result(BillingResponseCode.OK, "");
                } catch (JSONException e) {
                    outcome = result(BillingResponseCode.ERROR, e.getMessage());
                }
            }
        }
        responseListener.onAcknowledgePurchaseResponse(outcome);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult outcome;
        synchronized (BillingClient.class) {
            outcome = owned.remove(params.purchaseToken) != null
                    ? result(BillingResponseCode.OK, "")
                    : result(BillingResponseCode.ITEM_NOT_OWNED, "no purchase with this token");
        }
        responseListener.onConsumeResponse(outcome, params.purchaseToken);
    }

    private static boolean ownsProduct(String productId) {
        for (JSONObject json : owned.values()) {
            JSONArray ids = json.optJSONArray("productIds");
            if (ids != null && productId.equals(ids.optString(0))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject newPurchase(ProductDetails product, BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", testOrderId == null ? "" : testOrderId)
                    .put("packageName", context.getPackageName())
                    .put("productIds", new JSONArray().put(product.d()))
                    .put("productType", product.e())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", testPurchaseToken)
                    .put("acknowledged", false)
                    .put("autoRenewing", ProductType.SUBS.equals(product.e()));
            json.putOpt("obfuscatedAccountId", params.obfuscatedAccountId);
            json.putOpt("obfuscatedProfileId", params.obfuscatedProfileId);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase toPurchase(JSONObject json) {
        try {
            // This store has no signing key, so its purchases carry no signature.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private DeveloperProvidedBillingListener developerBillingListener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Records nothing, and no purchase here is ever pending, whereas the store's builder notes
         * that the app accepts pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder enableDeveloperProvidedBilling(DeveloperProvidedBillingListener listener) {
            developerBillingListener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            return new BillingClient(this);
        }
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }
}
