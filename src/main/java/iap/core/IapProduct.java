/*
 * Immutable product record that merges two sources: from copies the server's identity fields out
 * of a ProductDetails2, and the copying Builder constructor carries those same fields into a new
 * builder so the store's title, description and price fields can be added before build. Fields
 * never set keep Java defaults: null strings, a price and micros of 0, and false for activated.
 */
package iap.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.mobill.ProductDetails2;

/**
 * A product registered on the purchase server (id, sequence, type, name, whether it is in use),
 * with the store's details (title, description, price) once they have been looked up.
 */
public class IapProduct {
    private final String productId;
    private final String productSeq;
    private final String productType;
    private final String productName;
    private final boolean productActivated;
    private final String productTitle;
    private final String productDescription;
    /**
     * price and priceAmountMicros are stored separately and never derived from each other here;
     * setting only the price leaves the micros at 0.
     */
    private final float price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String localizedPrice;
    private final String subscriptionPeriod;
    private final String freeTrialPeriod;

    private IapProduct(Builder builder) {
        this.productId = builder.productId;
        this.productSeq = builder.productSeq;
        this.productType = builder.productType;
        this.productName = builder.productName;
        this.productActivated = builder.productActivated;
        this.productTitle = builder.productTitle;
        this.productDescription = builder.productDescription;
        this.price = builder.price;
        this.priceAmountMicros = builder.priceAmountMicros;
        this.priceCurrencyCode = builder.priceCurrencyCode;
        this.localizedPrice = builder.localizedPrice;
        this.subscriptionPeriod = builder.subscriptionPeriod;
        this.freeTrialPeriod = builder.freeTrialPeriod;
    }

    /**
     * The server's product, without store details; in use means activated.
     */
    @NonNull
    public static IapProduct from(@NonNull ProductDetails2 details) {
        // Store fields are left unset, so the result has a null title, description, currency and
        // periods and a zero price until it is rebuilt with store details.
        return new Builder()
                .setProductId(details.getProductId())
                .setProductSeq(details.getProductSeq())
                .setProductType(details.getProductType())
                .setProductName(details.getProductName())
                .setProductActivated(details.isInUse())
                .build();
    }

    public String getProductId() { return productId; }

    /**
     * The product sequence; "" when the server gave none.
     */
    @NonNull
    public String getProductSeq() { return productSeq == null ? "" : productSeq; }

    /**
     * Returned as stored; unlike getProductSeq, no null substitution is done for the type, the
     * name or the id.
     */
    public String getProductType() { return productType; }

    public String getProductName() { return productName; }

    public boolean isProductActivated() { return productActivated; }

    @Nullable
    public String getProductTitle() { return productTitle; }

    @Nullable
    public String getProductDescription() { return productDescription; }

    /**
     * 0 when no store price was set; the same holds for getPriceAmountMicros.
     */
    public float getPrice() { return price; }

    public long getPriceAmountMicros() { return priceAmountMicros; }

    @Nullable
    public String getPriceCurrencyCode() { return priceCurrencyCode; }

    @Nullable
    public String getLocalizedPrice() { return localizedPrice; }

    @Nullable
    public String getSubscriptionPeriod() { return subscriptionPeriod; }

    @Nullable
    public String getFreeTrialPeriod() { return freeTrialPeriod; }

    @Override
    public String toString() {
        // Title, description and both periods are left out of the text, and productSeq prints as
        // stored, possibly null, rather than through getProductSeq.
        return "IapProduct{productId=" + productId + ", productSeq=" + productSeq
                + ", productType=" + productType + ", productName=" + productName
                + ", activated=" + productActivated + ", price=" + price
                + ", currency=" + priceCurrencyCode + ", localizedPrice=" + localizedPrice + "}";
    }

    public static class Builder {
        private String productId;
        private String productSeq;
        private String productType;
        private String productName;
        private boolean productActivated;
        private String productTitle;
        private String productDescription;
        private float price;
        private long priceAmountMicros;
        private String priceCurrencyCode;
        private String localizedPrice;
        private String subscriptionPeriod;
        private String freeTrialPeriod;

        /**
         * Used by from; every field starts at its Java default.
         */
        public Builder() {}

        /**
         * Starts from the server's product; the store's details are set afterwards.
         */
        public Builder(@NonNull IapProduct context) {
            // Only the five server fields are copied; the source's store fields, even if set, are
            // not, so rebuilding a product that already had a price starts again from zero and
            // null.
            this.productId = context.productId;
            this.productSeq = context.productSeq;
            this.productType = context.productType;
            this.productName = context.productName;
            this.productActivated = context.productActivated;
        }

        /**
         * Setters store values as given with no checks; a later call overwrites an earlier one.
         */
        public Builder setProductId(String v) { productId = v; return this; }
        public Builder setProductSeq(String v) { productSeq = v; return this; }
        public Builder setProductType(String v) { productType = v; return this; }
        public Builder setProductName(String v) { productName = v; return this; }
        public Builder setProductActivated(boolean v) { productActivated = v; return this; }
        public Builder setProductTitle(String v) { productTitle = v; return this; }
        public Builder setProductDescription(String v) { productDescription = v; return this; }
        public Builder setPrice(float v) { price = v; return this; }
        public Builder setPriceAmountMicros(long v) { priceAmountMicros = v; return this; }
        public Builder setPriceCurrencyCode(String v) { priceCurrencyCode = v; return this; }
        public Builder setLocalizedPrice(String v) { localizedPrice = v; return this; }
        public Builder setSubscriptionPeriod(String v) { subscriptionPeriod = v; return this; }
        public Builder setFreeTrialPeriod(String v) { freeTrialPeriod = v; return this; }

        public IapProduct build() {
            // Each call makes a new IapProduct from the builder's current values, so one builder
            // can produce several products.
            return new IapProduct(this);
        }
    }
}
