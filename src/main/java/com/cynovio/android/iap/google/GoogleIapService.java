/*
 * Creates the Google store client from a shared service config. newService copies the context, app
 * key, purchases listener, service zone and pending-purchases flag into a Builder, and build
 * validates them before constructing GoogleIapServiceImpl.
 */
package com.cynovio.android.iap.google;

import android.content.Context;

import androidx.annotation.NonNull;

import config.ClientConfig;
import iap.core.IapClient;
import iap.core.IapServiceConfig;
import util.Preconditions;

public abstract class GoogleIapService implements IapClient {
    /**
     * This is the static method IapServices reaches by reflection for store code GG; a config
     * missing the app key or listener makes build throw.
     */
    public static GoogleIapService newService(@NonNull IapServiceConfig config) {
        return new Builder(config.getContext())
                .setAppKey(config.getAppKey())
                .setPurchasesUpdatedListener(config.getPurchasesUpdatedListener())
                .setServiceZone(config.getServiceZone())
                .setPendingPurchases(config.isPendingPurchasesEnabled())
                .build();
    }

    public static class Builder {
        private final Context context;
        private String appKey;
        private ClientConfig serviceZone;
        private IapClient.ListCallback purchasesUpdatedListener;
        private boolean pendingPurchases;

        public Builder(Context context) {
            this.context = context;
            // Defaults mean only the app key and listener must be set; calling
            // setServiceZone(null) makes build fail.
            this.serviceZone = ClientConfig.DEFAULT;
            this.pendingPurchases = false;
        }

        public GoogleIapService build() {
            // Checked in order of app key, listener, then zone, so only the first missing value is
            // reported.
            Preconditions.checkNotNullOrEmpty(appKey, "App key cannot be null or empty.");
            Preconditions.checkNotNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            Preconditions.checkNotNull(serviceZone, "Service zone cannot be null.");

            return new GoogleIapServiceImpl(context, appKey, purchasesUpdatedListener, serviceZone, pendingPurchases);
        }

        public Builder setAppKey(String s) {
            appKey = s;
            return this;
        }

        public Builder setPendingPurchases(boolean enabled) {
            pendingPurchases = enabled;
            return this;
        }

        public Builder setPurchasesUpdatedListener(IapClient.ListCallback callback) {
            purchasesUpdatedListener = callback;
            return this;
        }

        public Builder setServiceZone(ClientConfig serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }
    }
}
