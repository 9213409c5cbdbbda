// Stand-in for Play Billing's BillingFlowParams: what a purchase flow is launched with (the
// products with their offer tokens, the obfuscated account and profile ids, the developer billing
// option). The obfuscated builder names are those the app's code calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    final List<ProductDetailsParams> productDetailsParams;
    final String obfuscatedAccountId;
    final String obfuscatedProfileId;
    final DeveloperBillingOptionParams developerBillingOption;

    private BillingFlowParams(Builder builder) {
        productDetailsParams = new ArrayList<>(builder.productDetailsParams);
        obfuscatedAccountId = builder.obfuscatedAccountId;
        obfuscatedProfileId = builder.obfuscatedProfileId;
        developerBillingOption = builder.developerBillingOption;
    }

    /** A new builder. */
    public static Builder b() {
        return new Builder();
    }

    public static final class Builder {
        private final List<ProductDetailsParams> productDetailsParams = new ArrayList<>();
        private String obfuscatedAccountId;
        private String obfuscatedProfileId;
        private DeveloperBillingOptionParams developerBillingOption;

        private Builder() {
        }

        /** Builds the params. */
        public BillingFlowParams a() {
            return new BillingFlowParams(this);
        }

        /** Sets the developer billing option. */
        public Builder b(DeveloperBillingOptionParams params) {
            developerBillingOption = params;
            return this;
        }

        /** Sets the obfuscated account id. */
        public Builder c(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        /** Sets the obfuscated profile id. */
        public Builder d(String obfuscatedProfileId) {
            this.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        /** Sets the products. */
        public Builder e(List<ProductDetailsParams> params) {
            productDetailsParams.clear();
            productDetailsParams.addAll(params);
            return this;
        }
    }

    /** One product of the flow with its offer token. */
    public static final class ProductDetailsParams {
        final ProductDetails productDetails;
        final String offerToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        /** A new builder. */
        public static Builder b() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;
            private String offerToken;

            private Builder() {
            }

            /** Builds the params. */
            public ProductDetailsParams a() {
                return new ProductDetailsParams(productDetails, offerToken);
            }

            /** Sets the offer token. */
            public Builder b(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            /** Sets the product. */
            public Builder c(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }
        }
    }
}
