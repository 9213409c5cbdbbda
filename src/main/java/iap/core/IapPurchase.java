package iap.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A purchase as the IAP SDK reports it after the purchase server has verified it.
 */
public class IapPurchase {
    private final String storeCode;
    private final String paymentSequence;
    private final String paymentId;
    private final String originalPaymentId;
    private final String marketItemId;
    private final String productSeq;
    private final String productType;
    private final String userId;
    private final float price;
    private final String currency;
    private final String accessToken;
    private final String purchaseType;
    private final long purchaseTime;
    private final long expiryTime;
    private final String developerPayload;
    private final Map<String, String> extras;

    private IapPurchase(Builder builder) {
        this.storeCode = builder.storeCode;
        this.paymentSequence = builder.paymentSequence;
        this.paymentId = builder.paymentId;
        this.originalPaymentId = builder.originalPaymentId;
        this.marketItemId = builder.marketItemId;
        this.productSeq = builder.productSeq;
        this.productType = builder.productType;
        this.userId = builder.userId;
        this.price = builder.price;
        this.currency = builder.currency;
        this.accessToken = builder.accessToken;
        this.purchaseType = builder.purchaseType;
        this.purchaseTime = builder.purchaseTime;
        this.expiryTime = builder.expiryTime;
        this.developerPayload = builder.developerPayload;
        this.extras = Collections.unmodifiableMap(new HashMap<>(builder.extras));
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getStoreCode() { return storeCode; }

    public String getPaymentSequence() { return paymentSequence; }

    public String getPaymentId() { return paymentId; }

    public String getOriginalPaymentId() { return originalPaymentId; }

    public String getMarketItemId() { return marketItemId; }

    /**
     * The product sequence; "" when the server gave none.
     */
    @NonNull
    public String getProductSeq() { return productSeq == null ? "" : productSeq; }

    public String getProductType() { return productType; }

    public String getUserId() { return userId; }

    public float getPrice() { return price; }

    public String getCurrency() { return currency; }

    public String getAccessToken() { return accessToken; }

    public String getPurchaseType() { return purchaseType; }

    public long getPurchaseTime() { return purchaseTime; }

    public long getExpiryTime() { return expiryTime; }

    public String getDeveloperPayload() { return developerPayload; }

    @NonNull
    public Map<String, String> getExtras() { return extras; }

    @Nullable
    public String getExtra(String name) { return extras.get(name); }

    @Override
    public String toString() {
        return "IapPurchase{storeCode=" + storeCode + ", paymentSequence=" + paymentSequence
                + ", paymentId=" + paymentId + ", marketItemId=" + marketItemId
                + ", productSeq=" + productSeq + ", productType=" + productType
                + ", userId=" + userId + ", price=" + price + ", currency=" + currency
                + ", purchaseType=" + purchaseType + ", purchaseTime=" + purchaseTime
                + ", expiryTime=" + expiryTime + ", extras=" + extras + "}";
    }

    public static class Builder {
        private String storeCode;
        private String paymentSequence;
        private String paymentId;
        private String originalPaymentId;
        private String marketItemId;
        private String productSeq;
        private String productType;
        private String userId;
        private float price;
        private String currency;
        private String accessToken;
        private String purchaseType;
        private long purchaseTime;
        private long expiryTime;
        private String developerPayload;
        private final Map<String, String> extras = new HashMap<>();

        private Builder() {}

        public Builder setStoreCode(String v) { storeCode = v; return this; }
        public Builder setPaymentSequence(String v) { paymentSequence = v; return this; }
        public Builder setPaymentId(String v) { paymentId = v; return this; }
        public Builder setOriginalPaymentId(String v) { originalPaymentId = v; return this; }
        public Builder setMarketItemId(String v) { marketItemId = v; return this; }
        public Builder setProductSeq(String v) { productSeq = v; return this; }
        public Builder setProductType(String v) { productType = v; return this; }
        public Builder setUserId(String v) { userId = v; return this; }
        public Builder setPrice(float v) { price = v; return this; }
        public Builder setCurrency(String v) { currency = v; return this; }
        public Builder setAccessToken(String v) { accessToken = v; return this; }
        public Builder setPurchaseType(String v) { purchaseType = v; return this; }
        public Builder setPurchaseTime(long v) { purchaseTime = v; return this; }
        public Builder setExpiryTime(long v) { expiryTime = v; return this; }
        public Builder setDeveloperPayload(String v) { developerPayload = v; return this; }

        public Builder putExtras(@Nullable Map<?, ?> values) {
            if (values != null) {
                for (Map.Entry<?, ?> entry : values.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        extras.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                }
            }
            return this;
        }

        public IapPurchase build() {
            return new IapPurchase(this);
        }
    }
}
