package iap.core;

import androidx.annotation.NonNull;

/**
 * A product registered on the purchase server, with the store's price details when the store
 * has them.
 */
public class IapProduct {
    private final String marketItemId;
    private final String productSequence;
    private final String productType;
    private final String itemName;
    private final String description;
    private final boolean active;
    private final float price;
    private final String currency;
    private final String localizedPrice;

    private IapProduct(Builder builder) {
        this.marketItemId = builder.marketItemId;
        this.productSequence = builder.productSequence;
        this.productType = builder.productType;
        this.itemName = builder.itemName;
        this.description = builder.description;
        this.active = builder.active;
        this.price = builder.price;
        this.currency = builder.currency;
        this.localizedPrice = builder.localizedPrice;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getMarketItemId() { return marketItemId; }

    /**
     * The product sequence; "" when the server gave none.
     */
    @NonNull
    public String getProductSequence() { return productSequence == null ? "" : productSequence; }

    public String getProductType() { return productType; }

    public String getItemName() { return itemName; }

    public String getDescription() { return description; }

    public boolean isActive() { return active; }

    public float getPrice() { return price; }

    public String getCurrency() { return currency; }

    public String getLocalizedPrice() { return localizedPrice; }

    @Override
    public String toString() {
        return "IapProduct{marketItemId=" + marketItemId + ", productSequence=" + productSequence
                + ", productType=" + productType + ", itemName=" + itemName + ", active=" + active
                + ", price=" + price + ", currency=" + currency + ", localizedPrice=" + localizedPrice + "}";
    }

    public static class Builder {
        private String marketItemId;
        private String productSequence;
        private String productType;
        private String itemName;
        private String description;
        private boolean active;
        private float price;
        private String currency;
        private String localizedPrice;

        private Builder() {}

        public Builder setMarketItemId(String v) { marketItemId = v; return this; }
        public Builder setProductSequence(String v) { productSequence = v; return this; }
        public Builder setProductType(String v) { productType = v; return this; }
        public Builder setItemName(String v) { itemName = v; return this; }
        public Builder setDescription(String v) { description = v; return this; }
        public Builder setActive(boolean v) { active = v; return this; }
        public Builder setPrice(float v) { price = v; return this; }
        public Builder setCurrency(String v) { currency = v; return this; }
        public Builder setLocalizedPrice(String v) { localizedPrice = v; return this; }

        public IapProduct build() {
            return new IapProduct(this);
        }
    }
}
