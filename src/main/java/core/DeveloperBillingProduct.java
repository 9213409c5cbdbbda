/*
 * Immutable description of one product in a developer-billing choice, filled through its Builder;
 * fields that are never set stay null.
 */
package core;

/**
 * One product of a developer-provided billing choice: its id, offer token and type.
 */
public class DeveloperBillingProduct {
    private final String productId;
    private final String offerToken;
    private final String productType;

    /**
     * Copies the builder's three values, so reusing or changing the builder after build leaves
     * objects already built unchanged.
     */
    private DeveloperBillingProduct(Builder builder) {
        this.productId = builder.productId;
        this.offerToken = builder.offerToken;
        this.productType = builder.productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductId() {
        return productId;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public String getProductType() {
        return productType;
    }

    @Override
    public String toString() {
        // Prints every field, including the offer token, for logs such as
        // DeveloperBillingDetails.toString, which embeds each product this way.
        return "DeveloperBillingProduct{productId=" + productId + ", offerToken=" + offerToken + ", productType=" + productType + "}";
    }

    public static class Builder {
        private String productId;
        private String offerToken;
        private String productType;

        private Builder() {}

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setOfferToken(String offerToken) {
            this.offerToken = offerToken;
            return this;
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Does no validation: a product id, offer token or type left unset is built as null.
         */
        public DeveloperBillingProduct build() {
            return new DeveloperBillingProduct(this);
        }
    }
}
