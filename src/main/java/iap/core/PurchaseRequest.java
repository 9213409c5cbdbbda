package iap.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import util.Checks;

/**
 * Request to launch a store purchase flow: the store's product id, the extras that travel with
 * the purchase (e.g. "gamebasePayload") and the account it is made for.
 */
public class PurchaseRequest {
    private final String productId;
    private final Map<String, String> extras;
    private final String accountId;
    private final String developerPayload;
    private final String obfuscatedAccountId;
    private final int requestCode;

    private PurchaseRequest(Builder builder) {
        this.productId = builder.productId;
        // Copied so that a builder reused after build does not change earlier requests. For
        // example, putExtra("a","1"), build, then putExtra("b","2"), build gives a first request
        // with only a and a second request with a and b.
        this.extras = new HashMap<>(builder.extras);
        this.accountId = builder.accountId;
        this.developerPayload = builder.developerPayload;
        this.obfuscatedAccountId = builder.obfuscatedAccountId;
        this.requestCode = builder.requestCode;
    }

    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public Map<String, String> getExtras() {
        // The request's own map, not a copy, so changes a caller makes to it show up in getExtra,
        // getExtraParams and toString.
        return extras;
    }

    @Nullable
    public String getExtra(String name) {
        return extras.get(name);
    }

    @Nullable
    public String getAccountId() {
        return accountId;
    }

    /**
     * The extras, as the purchase flow hands them to the reservation.
     */
    @NonNull
    public Map<String, String> getExtraParams() {
        // The same map object as getExtras returns.
        return extras;
    }

    /**
     * Handed to the store flow with the request code (its developer billing link); null unless
     * set.
     */
    @Nullable
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public String toString() {
        return "PurchaseRequest{productId=" + productId + ", extras=" + extras + ", accountId=" + accountId
                + ", developerPayload=" + developerPayload + ", requestCode=" + requestCode + "}";
    }

    public static class Builder {
        private String productId;
        private final Map<String, String> extras = new HashMap<>();
        private String accountId;
        private String developerPayload;
        private String obfuscatedAccountId;
        /**
         * Stays 0 unless setRequestCode is called.
         */
        private int requestCode;

        private Builder() {}

        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder setObfuscatedAccountId(@Nullable String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * A null value leaves the extra out.
         */
        public Builder putExtra(String name, @Nullable String value) {
            if (value != null) {
                // A second put with the same name replaces the earlier value. A null value does
                // not remove a value already put, so putExtra("a","1") followed by
                // putExtra("a",null) keeps "1".
                extras.put(name, value);
            }
            return this;
        }

        public Builder setAccountId(@Nullable String accountId) {
            this.accountId = accountId;
            return this;
        }

        public PurchaseRequest build() {
            // Only the product id is checked; every other field may be left unset.
            Checks.checkNotEmpty(productId, "Product ID cannot be null or empty.");
            return new PurchaseRequest(this);
        }
    }
}
