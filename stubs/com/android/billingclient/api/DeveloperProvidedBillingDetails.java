// Stand-in for Play Billing's DeveloperProvidedBillingDetails: the transaction token (a()), the
// billing program (b()) and the products (c()) of a purchase the user moved to the developer's
// own billing.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class DeveloperProvidedBillingDetails {
    private final String transactionToken;
    private final int billingProgram;
    private final List<Product> products;

    DeveloperProvidedBillingDetails(String transactionToken, int billingProgram, List<Product> products) {
        this.transactionToken = transactionToken;
        this.billingProgram = billingProgram;
        this.products = new ArrayList<>(products);
    }

    public String a() {
        return transactionToken;
    }

    public int b() {
        return billingProgram;
    }

    public List<Product> c() {
        return products;
    }

    /** One product: its id (a()), offer token (b()) and product type (c()). */
    public static final class Product {
        private final String productId;
        private final String offerToken;
        private final String productType;

        Product(String productId, String offerToken, String productType) {
            this.productId = productId;
            this.offerToken = offerToken;
            this.productType = productType;
        }

        public String a() {
            return productId;
        }

        public String b() {
            return offerToken;
        }

        public String c() {
            return productType;
        }
    }
}
