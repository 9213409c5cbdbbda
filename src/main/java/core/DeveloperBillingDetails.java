/*
 * Immutable result of a developer-billing choice, built once through its Builder and then only
 * read. toString prints every field for logging.
 */
package core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the store reports when the user picks the developer's own billing: the transaction token,
 * the billing program and the products concerned.
 */
public class DeveloperBillingDetails {
    private final String transactionToken;
    /**
     * Stored as the int the store reported, without any range check.
     */
    private final int billingProgram;
    private final List<DeveloperBillingProduct> products;

    private DeveloperBillingDetails(Builder builder) {
        this.transactionToken = builder.transactionToken;
        this.billingProgram = builder.billingProgram;
        // The builder's list is copied and wrapped. Changes to the list passed to setProducts
        // after build don't reach this object, and callers of getProducts can't modify it.
        this.products = Collections.unmodifiableList(new ArrayList<>(builder.products));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getTransactionToken() {
        return transactionToken;
    }

    public int getBillingProgram() {
        return billingProgram;
    }

    public List<DeveloperBillingProduct> getProducts() {
        return products;
    }

    @Override
    public String toString() {
        return "DeveloperBillingDetails{transactionToken=" + transactionToken + ", billingProgram=" + billingProgram + ", products=" + products + "}";
    }

    public static class Builder {
        private String transactionToken;
        /**
         * Stays 0 when setBillingProgram is never called.
         */
        private int billingProgram;
        private List<DeveloperBillingProduct> products = new ArrayList<>();

        private Builder() {}

        public Builder setTransactionToken(String transactionToken) {
            this.transactionToken = transactionToken;
            return this;
        }

        public Builder setBillingProgram(int billingProgram) {
            this.billingProgram = billingProgram;
            return this;
        }

        public Builder setProducts(List<DeveloperBillingProduct> products) {
            // Null becomes an empty list, so build never copies null. The list is kept by
            // reference until build copies it.
            this.products = products != null ? products : new ArrayList<>();
            return this;
        }

        public DeveloperBillingDetails build() {
            return new DeveloperBillingDetails(this);
        }
    }
}
