// Stand-in for Play Billing's AcknowledgePurchaseParams: the purchase token to acknowledge.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** A new builder. */
    public static Builder b() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        private Builder() {
        }

        /** Builds the params. */
        public AcknowledgePurchaseParams a() {
            return new AcknowledgePurchaseParams(purchaseToken);
        }

        /** Sets the purchase token. */
        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }
    }
}
