// Stand-in for Play Billing's QueryProductDetailsParams: the products (id and type) to describe.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
    final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) {
        this.products = new ArrayList<>(products);
    }

    /** A new builder. */
    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private final List<Product> products = new ArrayList<>();

        private Builder() {
        }

        /** Builds the params. */
        public QueryProductDetailsParams a() {
            return new QueryProductDetailsParams(products);
        }

        /** Sets the products. */
        public Builder b(List<Product> products) {
            // An empty list is accepted here, unlike Play Billing, which rejects an empty product
            // list with an IllegalArgumentException.
            this.products.clear();
            this.products.addAll(products);
            return this;
        }
    }

    public static final class Product {
        final String productId;
        final String productType;

        private Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        /** A new builder. */
        public static Builder a() {
            return new Builder();
        }

        public static final class Builder {
            private String productId;
            private String productType;

            private Builder() {
            }

            /** Builds the product. */
            public Product a() {
                // A null id or type is accepted here, unlike Play Billing, which throws
                // IllegalArgumentException when either is missing.
                return new Product(productId, productType);
            }

            /** Sets the product id. */
            public Builder b(String productId) {
                this.productId = productId;
                return this;
            }

            /** Sets the product type. */
            public Builder c(String productType) {
                this.productType = productType;
                return this;
            }
        }
    }
}
