package com.cynovio.android.iap.mobill;

import java.util.Map;

import util.Checks;

/**
 * The type Product details query.
 */
public class ProductDetailsQuery {

    private final Map parameters;
    private final boolean activated;

    private ProductDetailsQuery(boolean activated, Map parameters) {
        this.activated = activated;
        this.parameters = parameters;
    }

    /**
     * Creates a product details query builder.
     *
     * @return the product details query builder
     */
    public static ProductDetailsQueryBuilder builder() {
        return new ProductDetailsQueryBuilder();
    }

    /**
     * Gets parameters.
     *
     * @return the parameters
     */
    public Map getParameters() {
        return parameters;
    }

    /**
     * Is activated boolean.
     *
     * @return the boolean
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * The type Product details query builder.
     */
    public static class ProductDetailsQueryBuilder {

        private Map parameters;
        private Boolean activated;

        /**
         * Build product details query.
         *
         * @return the product details query
         */
        public ProductDetailsQuery build() {
            Checks.checkNotNull(activated, "Activated cannot be null.");
            return new ProductDetailsQuery(activated, parameters);
        }

        /**
         * Sets activated.
         *
         * @param activated the activated
         * @return this builder
         */
        public ProductDetailsQueryBuilder setActivated(Boolean activated) {
            this.activated = activated;
            return this;
        }
    }
}
