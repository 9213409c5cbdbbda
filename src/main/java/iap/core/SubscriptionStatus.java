/*
 * Holds one subscription's state as an immutable snapshot, created through the nested builder.
 * Callers set fields on SubscriptionStatusBuilder, and build() hands the builder to the private
 * constructor. The constructor checks the required fields with Validator and then copies every
 * value. Optional fields stay null in storage; the two time getters return 0 for them. toJson and
 * the string methods expose the fields as JSON, while extras are read one key at a time through
 * getExtra.
 */
package iap.core;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.Validator;

public class SubscriptionStatus {

    private final String storeCode;
    private final String paymentId;
    private final String originalPaymentId;
    private final String paymentSequence;
    private final String productId;
    private final String productSequence;
    private final String productType;
    private final String userId;
    /**
     * Boxed so that an unset price is null and can be checked by the constructor; getPrice unboxes
     * it.
     */
    private final Float price;
    private final String priceCurrencyCode;
    private final String accessToken;
    private final String purchaseType;
    private final String developerPayload;
    /**
     * Boxed so that unset times stay null, are omitted from JSON and read as 0 through their
     * getters.
     */
    private final Long purchaseTime;
    private final Long expiryTime;
    /**
     * A primitive, so a status never set on the builder is 0, the same value as IapResult.SUCCESS.
     */
    private final int statusCode;
    private final String statusDescription;

    private final String manageUrl;
    /**
     * Kept by reference from setExtras. Later changes the caller makes to that map are visible
     * through getExtra.
     */
    private final Map<String, String> extras;

    public String getAccessToken() {
        return accessToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public long getExpiryTime() {
        return expiryTime != null ? expiryTime : 0L;
    }

    /**
     * Returns null both when no map was set and when the key is absent. A key present with a null
     * value also yields null.
     */
    public String getExtra(String name) {
        if (extras == null) {
            return null;
        }
        return extras.containsKey(name) ? extras.get(name) : null;
    }

    public String getOriginalPaymentId() {
        return originalPaymentId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPaymentSequence() {
        return paymentSequence;
    }

    /**
     * Relies on the constructor's null check on price, since unboxing a null Float here would
     * throw NullPointerException.
     */
    public float getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductSequence() {
        return productSequence;
    }

    public String getProductType() {
        return productType;
    }

    public long getPurchaseTime() {
        return purchaseTime != null ? purchaseTime : 0L;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * putOpt drops null values, so unset optional fields are left out while statusCode is written
     * every time. manageUrl and extras are not written at all, and productSequence appears under
     * the key productSeq.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("storeCode", storeCode)
                .putOpt("paymentId", paymentId)
                .putOpt("paymentSequence", paymentSequence)
                .putOpt("originalPaymentId", originalPaymentId)
                .putOpt("productId", productId)
                .putOpt("productSeq", productSequence)
                .putOpt("productType", productType)
                .putOpt("userId", userId)
                .putOpt("price", price)
                .putOpt("priceCurrencyCode", priceCurrencyCode)
                .putOpt("accessToken", accessToken)
                .putOpt("purchaseType", purchaseType)
                .putOpt("purchaseTime", purchaseTime)
                .putOpt("expiryTime", expiryTime)
                .putOpt("developerPayload", developerPayload)
                .putOpt("statusCode", statusCode)
                .putOpt("statusDescription", statusDescription);
    }

    @Override
    public String toString() {
        return "IapSubscriptionStatus: " + toJsonString();
    }

    /**
     * Pretty-prints with a two-space indent. On JSONException it prints the stack trace and
     * returns null, which toString then shows as null.
     */
    public String toJsonString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The required fields are all checked before any assignment: store code, payment sequence,
     * product ID and sequence, product type, user ID, price, currency code, access token and
     * status description. paymentId, originalPaymentId, purchaseType, both times,
     * developerPayload, manageUrl and extras are not checked and may be null.
     */
    private SubscriptionStatus(SubscriptionStatusBuilder builder) {

        Validator.requireText(builder.storeCode, "Store code cannot be null.");
        Validator.requireText(builder.paymentSequence, "Payment sequence cannot be null or empty.");
        Validator.requireText(builder.productId, "Product ID cannot be null or empty.");
        Validator.requireText(builder.productSequence, "Product sequence cannot be null.");
        Validator.requireText(builder.productType, "Product type cannot be null or empty.");
        Validator.requireText(builder.userId, "User ID cannot be null or empty.");
        Validator.requireNonNull(builder.price, "Price cannot be null.");
        Validator.requireText(builder.priceCurrencyCode, "Price currency code cannot be null.");
        Validator.requireText(builder.accessToken, "Access token cannot be null.");
        Validator.requireText(builder.statusDescription, "Subscription status description cannot be null.");

        storeCode = builder.storeCode;
        paymentId = builder.paymentId;
        originalPaymentId = builder.originalPaymentId;
        paymentSequence = builder.paymentSequence;
        productId = builder.productId;
        productSequence = builder.productSequence;
        productType = builder.productType;
        userId = builder.userId;
        price = builder.price;
        priceCurrencyCode = builder.priceCurrencyCode;
        accessToken = builder.accessToken;
        purchaseType = builder.purchaseType;
        purchaseTime = builder.purchaseTime;
        expiryTime = builder.expiryTime;
        developerPayload = builder.developerPayload;
        statusCode = builder.statusCode;
        statusDescription = builder.statusDescription;
        manageUrl = builder.manageUrl;
        extras = builder.extras;
    }

    /**
     * Mutable and unchecked: setters only store values and return this for chaining, and
     * validation waits until build(). The constructor is private, so in this code instances come
     * from SubscriptionStatus.builder().
     */
    public static class SubscriptionStatusBuilder {

        private String storeCode;
        private String paymentId;
        private String originalPaymentId;
        private String paymentSequence;
        private String productId;
        private String productSequence;
        private String productType;
        private String userId;
        private Float price;
        private String priceCurrencyCode;
        private String accessToken;
        private String purchaseType;
        private Long purchaseTime;
        private Long expiryTime;
        private int statusCode;
        private String developerPayload;
        private String statusDescription;
        private String manageUrl;
        private Map<String, String> extras;

        private SubscriptionStatusBuilder() {
        }

        public SubscriptionStatusBuilder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public SubscriptionStatusBuilder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * Takes a primitive and autoboxes it, as setPurchaseTime and setPrice also do. Once set,
         * the value cannot be put back to null through this builder.
         */
        public SubscriptionStatusBuilder setExpiryTime(long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }


        public SubscriptionStatusBuilder setExtras(Map<String, String> extras) {
            this.extras = extras;
            return this;
        }

        public SubscriptionStatusBuilder setOriginalPaymentId(String originalPaymentId) {
            this.originalPaymentId = originalPaymentId;
            return this;
        }

        public SubscriptionStatusBuilder setPaymentId(String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        public SubscriptionStatusBuilder setPaymentSequence(String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        public SubscriptionStatusBuilder setPrice(float price) {
            this.price = price;
            return this;
        }

        public SubscriptionStatusBuilder setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public SubscriptionStatusBuilder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public SubscriptionStatusBuilder setProductSequence(String productSequence) {
            this.productSequence = productSequence;
            return this;
        }

        public SubscriptionStatusBuilder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public SubscriptionStatusBuilder setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        public SubscriptionStatusBuilder setPurchaseType(String purchaseType) {
            this.purchaseType = purchaseType;
            return this;
        }

        /**
         * If this is never called, the built status carries 0.
         */
        public SubscriptionStatusBuilder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public SubscriptionStatusBuilder setStatusDescription(String statusDescription) {
            this.statusDescription = statusDescription;
            return this;
        }

        public SubscriptionStatusBuilder setStoreCode(String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public SubscriptionStatusBuilder setManageUrl(String manageUrl) {
            this.manageUrl = manageUrl;
            return this;
        }

        public SubscriptionStatusBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values. The builder can be
         * reused after further setter calls, but every instance built from it shares the same
         * extras map.
         */
        public SubscriptionStatus build() {
            return new SubscriptionStatus(this);
        }
    }

    public static SubscriptionStatusBuilder builder() {
        return new SubscriptionStatusBuilder();
    }
}
