/*
 * Holds the settings of one store's IAP service in final fields filled from a Builder. The builder
 * starts with ClientConfig.DEFAULT as the zone and pending purchases off. build checks only the
 * context and the store code, then copies every field across.
 */
package iap.core;

import android.content.Context;

import androidx.annotation.NonNull;

import config.ClientConfig;
import util.Checks;

/**
 * Settings of one store's IAP service: app key, store code, server zone and the listener that
 * receives updated purchases.
 */
public class IapServiceConfig {
    private final Context context;
    private final String appKey;
    private final String storeCode;
    private final ClientConfig serviceZone;
    private final IapClient.ListCallback purchasesUpdatedListener;
    private final boolean pendingPurchasesEnabled;

    /**
     * Values are copied at build time, so later calls on the same builder do not change a config
     * that was already built.
     */
    private IapServiceConfig(Builder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.storeCode = builder.storeCode;
        this.serviceZone = builder.serviceZone;
        this.purchasesUpdatedListener = builder.purchasesUpdatedListener;
        this.pendingPurchasesEnabled = builder.pendingPurchasesEnabled;
    }

    /**
     * The context can be given only here; the builder keeps it final and has no setter for it.
     */
    public static Builder builder(@NonNull Context context) {
        return new Builder(context);
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public ClientConfig getServiceZone() {
        return serviceZone;
    }

    public IapClient.ListCallback getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    public boolean isPendingPurchasesEnabled() {
        return pendingPurchasesEnabled;
    }

    public static class Builder {
        private final Context context;
        private String appKey;
        private String storeCode;
        /**
         * Used when environment is never called; environment(null) replaces it with null, and
         * build does not check the zone.
         */
        private ClientConfig serviceZone = ClientConfig.DEFAULT;
        private IapClient.ListCallback purchasesUpdatedListener;
        /**
         * False unless pendingPurchases(true) is called.
         */
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder storeCode(String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public Builder environment(ClientConfig serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder purchaseCallback(IapClient.ListCallback listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }

        public Builder pendingPurchases(boolean enabled) {
            this.pendingPurchasesEnabled = enabled;
            return this;
        }

        public IapServiceConfig build() {
            // Only the context and the store code go through Checks; the app key and the listener
            // may still be null in the built config.
            Checks.checkNotNull(context, "Context cannot be null.");
            Checks.checkNotEmpty(storeCode, "Store code cannot be null or empty.");
            return new IapServiceConfig(this);
        }
    }
}
