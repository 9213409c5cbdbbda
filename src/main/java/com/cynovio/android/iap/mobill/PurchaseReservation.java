package com.cynovio.android.iap.mobill;

import java.util.Map;

import util.Checks;

/**
 * The type Purchase reservation.
 */
public class PurchaseReservation {

    private final String developerPayload;
    private final String countryCode;
    private final String currency;
    private final Float price;
    private final String productId;
    private final String productType;
    private final String userId;
    private final Map extras;
    private final Map headers;

    private PurchaseReservation(
            String productId,
            String productType,
            Float price,
            String currency,
            String userId,
            String countryCode,
            String developerPayload,
            Map extras,
            Map headers
    ) {
        this.productId = productId;
        this.productType = productType;
        this.price = price;
        this.currency = currency;
        this.userId = userId;
        this.countryCode = countryCode;
        this.developerPayload = developerPayload;
        this.extras = extras;
        this.headers = headers;
    }

    /**
     * Builder purchase reservation builder.
     *
     * @return the purchase reservation builder
     */
    public static PurchaseReservationBuilder builder() {
        return new PurchaseReservationBuilder();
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
     * Gets product id.
     *
     * @return the product id
     */
    public String getProductId() {
        return this.productId;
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
     * Gets headers.
     *
     * @return the headers
     */
    public Map getHeaders() {
        return headers;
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
     * Gets developer payload.
     *
     * @return the developer payload
     */
    public String getDeveloperPayload() {
        return this.developerPayload;
    }

    /**
     * Gets product type.
     *
     * @return the product type
     */
    public String getProductType() {
        return productType;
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
     * The type Purchase reservation builder.
     */
    public static class PurchaseReservationBuilder {

        private String developerPayload;
        private String countryCode;
        private String productType;
        private String currency;
        private Float price;
        private String productId;
        private String userId;
        private Map extras;
        private Map headers;

        /**
         * Build purchase reservation.
         *
         * @return the purchase reservation
         */
        public PurchaseReservation build() {
            Checks.checkNotEmpty(productId, "ProductId cannot be null or empty.");
            Checks.checkNotEmpty(productType, "ProductType cannot be null or empty.");
            Checks.checkNotNull(price, "Price cannot be null.");
            Checks.checkNotEmpty(currency, "Price currency code cannot be null or empty.");
            Checks.checkNotEmpty(userId, "User ID cannot be null or empty.");
            Checks.checkNotEmpty(countryCode, "Country code cannot be null or empty.");

            return new PurchaseReservation(productId, productType, price, currency, userId, countryCode, developerPayload, extras, headers);
        }

        /**
         * Sets country code.
         *
         * @param countryCode the country code
         * @return this builder
         */
        public PurchaseReservationBuilder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        /**
         * Sets developer payload.
         *
         * @param developerPayload the developer payload
         * @return this builder
         */
        public PurchaseReservationBuilder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * Sets extras.
         *
         * @param extras the extras
         * @return this builder
         */
        public PurchaseReservationBuilder setExtras(Map extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Sets price.
         *
         * @param price the price
         * @return this builder
         */
        public PurchaseReservationBuilder setPrice(float price) {
            this.price = price;
            return this;
        }

        /**
         * Sets currency.
         *
         * @param currency the currency
         * @return this builder
         */
        public PurchaseReservationBuilder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        /**
         * Sets product id.
         *
         * @param productId the product id
         * @return this builder
         */
        public PurchaseReservationBuilder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Sets product type.
         *
         * @param productType the product type
         * @return this builder
         */
        public PurchaseReservationBuilder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Sets user id.
         *
         * @param userId the user id
         * @return this builder
         */
        public PurchaseReservationBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        private PurchaseReservationBuilder() {
        }
    }
}
