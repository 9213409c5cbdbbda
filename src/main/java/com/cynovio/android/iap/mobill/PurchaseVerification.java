package com.cynovio.android.iap.mobill;

import java.util.Map;

import util.Checks;

/**
 * The type Purchase verification.
 */
public class PurchaseVerification {

    private final String productId;
    private final String paymentSequence;
    private final String purchaseData;
    private final String channel;
    private final Map headers;
    private final Map extras;
    /**
     * Signature of the store's purchase data, sent with it for verification.
     */
    private String signature;

    private PurchaseVerification(String productId, String paymentSequence, String purchaseData, String channel, Map headers, Map extras) {
        this.productId = productId;
        this.paymentSequence = paymentSequence;
        this.purchaseData = purchaseData;
        this.channel = channel;
        this.headers = headers;
        this.extras = extras;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Builder purchase verification builder.
     *
     * @return the purchase verification builder
     */
    public static PurchaseVerificationBuilder builder() {
        return new PurchaseVerificationBuilder();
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
     * Gets payment sequence.
     *
     * @return the payment sequence
     */
    public String getPaymentSequence() {
        return paymentSequence;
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
     * Gets channel.
     *
     * @return the channel
     */
    public String getChannel() {
        return channel;
    }

    /**
     * The type Purchase verification builder.
     */
    public static class PurchaseVerificationBuilder {

        private String productId;
        private String paymentSequence;
        private String purchaseData;
        private String channel;
        private Map headers;
        private Map extras;
        private String signature;

        public PurchaseVerificationBuilder setSignature(String signature) {
            this.signature = signature;
            return this;
        }

        /**
         * Build purchase verification.
         *
         * @return the purchase verification
         */
        public PurchaseVerification build() {
            Checks.checkNotEmpty(productId, "Product ID cannot be null.");
            Checks.checkNotEmpty(paymentSequence, "Payment sequence cannot be null.");
            Checks.checkNotEmpty(purchaseData, "Purchase data cannot be null.");

            PurchaseVerification verification = new PurchaseVerification(productId, paymentSequence, purchaseData, channel, headers, extras);
            verification.signature = signature;
            return verification;
        }

        /**
         * Payment sequence purchase verification builder.
         *
         * @param paymentSequence the payment sequence
         * @return the purchase verification builder
         */
        public PurchaseVerificationBuilder setPaymentSequence(String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        /**
         * Product id purchase verification builder.
         *
         * @param productId the product id
         * @return the purchase verification builder
         */
        public PurchaseVerificationBuilder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Purchase data purchase verification builder.
         *
         * @param purchaseData the purchase data
         * @return the purchase verification builder
         */
        public PurchaseVerificationBuilder setPurchaseData(String purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        /**
         * Sets channel.
         *
         * @param channel the channel
         * @return this builder
         */
        public PurchaseVerificationBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }
    }
}
