// Stand-in for Play Billing's ConsumeParams: the purchase token to consume.
package com.android.billingclient.api;

public final class ConsumeParams {
    final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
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
        public ConsumeParams a() {
            return new ConsumeParams(purchaseToken);
        }

        /** Sets the purchase token. */
        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }
    }
}
