package com.cynovio.android.iap.mobill;

import java.util.Map;

import util.Checks;

/**
 * The type Payment verification.
 */
public class PaymentVerification {

    private final String productId;
    private final String purchaseData;
    private final String transactionId;
    private final String countryCode;
    private final String currency;
    private final Float price;
    private final String userId;
    private final Map headers;
    private final Map extras;
    /**
     * Signature of the store's purchase data, sent with it for verification.
     */
    private String signature;

    private PaymentVerification(
            String productId,
            String purchaseData,
            String transactionId,
            Float price,
            String currency,
            String userId,
            String countryCode,
            Map headers,
            Map extras
    ) {
        this.productId = productId;
        this.purchaseData = purchaseData;
        this.transactionId = transactionId;
        this.price = price;
        this.currency = currency;
        this.userId = userId;
        this.countryCode = countryCode;
        this.headers = headers;
        this.extras = extras;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Builder payment verification builder.
     *
     * @return the payment verification builder
     */
    public static PaymentVerificationBuilder builder() {
        return new PaymentVerificationBuilder();
    }

    /**
     * Gets country code.
     *
     * @return the country code
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Gets headers.
     *
     * @return the headers
     */
    public Map getHeaders() {
        return headers;
    }

    /**
     * Gets extras.
     *
     * @return the extras
     */
    public Map getExtras() {
        return extras;
    }

    /**
     * Gets price.
     *
     * @return the price
     */
    public float getPrice() {
        return price;
    }

    /**
     * Gets currency.
     *
     * @return the currency
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * Gets product id.
     *
     * @return the product id
     */
    public String getProductId() {
        return productId;
    }

    /**
     * Gets purchase data.
     *
     * @return the purchase data
     */
    public String getPurchaseData() {
        return purchaseData;
    }

    /**
     * Gets transaction id.
     *
     * @return the transaction id
     */
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Gets user id.
     *
     * @return the user id
     */
    public String getUserId() {
        return userId;
    }

    /**
     * The type Payment verification builder.
     */
    public static class PaymentVerificationBuilder {

        private String productId;
        private String purchaseData;
        private String transactionId;
        private String countryCode;
        private String currency;
        private Float price;
        private String userId;
        private Map headers;
        private Map extras;
        private String signature;

        public PaymentVerificationBuilder setSignature(String signature) {
            this.signature = signature;
            return this;
        }

        /**
         * Build payment verification.
         *
         * @return the payment verification
         */
        public PaymentVerification build() {
            Checks.checkNotEmpty(productId, "Product ID cannot be null.");
            Checks.checkNotEmpty(purchaseData, "Purchase data cannot be null.");
            Checks.checkNotNull(price, "Price cannot be null.");
            Checks.checkNotEmpty(currency, "Price currency code cannot be null or empty.");
            Checks.checkNotEmpty(userId, "User ID cannot be null or empty.");
            Checks.checkNotEmpty(countryCode, "Country code cannot be null or empty.");

            PaymentVerification verification = new PaymentVerification(productId, purchaseData, transactionId, price, currency, userId, countryCode, headers, extras);
            verification.signature = signature;
            return verification;
        }

        /**
         * Sets country code.
         *
         * @param countryCode the country code
         * @return this builder
         */
        public PaymentVerificationBuilder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        /**
         * Price payment verification builder.
         *
         * @param price the price
         * @return the payment verification builder
         */
        public PaymentVerificationBuilder setPrice(float price) {
            this.price = price;
            return this;
        }

        /**
         * Sets currency.
         *
         * @param currency the currency
         * @return this builder
         */
        public PaymentVerificationBuilder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        /**
         * Product id payment verification builder.
         *
         * @param productId the product id
         * @return the payment verification builder
         */
        public PaymentVerificationBuilder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Purchase data payment verification builder.
         *
         * @param purchaseData the purchase data
         * @return the payment verification builder
         */
        public PaymentVerificationBuilder setPurchaseData(String purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        /**
         * Transaction id payment verification builder.
         *
         * @param transactionId the transaction id
         * @return the payment verification builder
         */
        public PaymentVerificationBuilder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        /**
         * User id payment verification builder.
         *
         * @param userId the user id
         * @return the payment verification builder
         */
        public PaymentVerificationBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }
    }
}
