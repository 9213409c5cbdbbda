package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import config.ClientConfig;
import core.DeveloperBillingDetails;
import iap.core.IapResult;
import core.StoreClient;
import iap.core.IapPurchase;
import transaction.PurchaseTransaction;
import util.Preconditions;

/**
 * Interface between the app and the Google Play Billing Library.
 *
 * <p> See {@link Builder} for constructor parameters.</p>
 *
 * <p> See {@link #startConnection(StoreClient.ConnectionCallback)} to initiate a connection and get connected to Google Play.</p>
 */
public interface GoogleIapClient extends StoreClient {

    String getStoreCode();

    /**
     * The list is raw. Its contents are whatever the billing wrapper returns for the product type.
     */
    List queryPurchases(String productType) throws IapException;

    ProductDetails getProductDetails(String productType, String productId) throws IapException;

    /**
     * The result goes to the Builder's PurchasesResultListener, not to a return value. In
     * GoogleIapClientImpl, a call made while another purchase is in flight is answered with
     * PURCHASE_IN_PROGRESS.
     */
    void launchBillingFlow(Activity activity, ProductDetails productDetails, PurchaseTransaction account, String developerBillingUrl, int accountIdState);

    void acknowledgePurchase(Purchase purchase) throws IapException;

    void consumePurchase(Purchase purchase) throws IapException;

    List queryProductDetails(String productType, List productIds) throws IapException;

    /**
     * Clears the in-flight flag and the pending transaction so that a new launchBillingFlow can
     * start.
     */
    void resetPurchaseInProgress();

    String getBillingLibraryVersion();

    /**
     * GoogleIapClientImpl does not use Play Billing here. It sends the old purchase's data and
     * signature through payment verification.
     */
    IapPurchase replaceSubscription(Purchase oldPurchase, String newProductId, float price, String currency, String paymentSequence) throws IapException;

    IapPurchase requestRefund(Purchase purchase, String productId, String paymentSequence) throws IapException;

    /**
     * This class is used to create an instance of {@link GoogleIapClient}.
     */
    final class Builder {
        private final Context context;
        private DeveloperBillingListener developerBillingListener;
        private PurchasesResultListener purchaseUpdatedListener;
        private String appKey;
        private ClientConfig serviceZone;
        private boolean pendingPurchases;

        /**
         * The constructor is package-private, so only code in this package can build clients.
         */
        Builder(@NonNull Context context) {
            this.context = context;
        }

        @NonNull
        Builder setDeveloperBillingListener(@Nullable DeveloperBillingListener developerBillingListener) {
            this.developerBillingListener = developerBillingListener;
            return this;
        }

        /**
         * Sets the listener for purchases updated.
         *
         * @param listener Callback called when {@link GoogleIapClient#launchBillingFlow(Activity, ProductDetails, PurchaseTransaction, String, int)} is executed and purchase processing is complete
         * @return {@link Builder} for building {@link GoogleIapClient}
         */
        @NonNull
        Builder setPurchaseUpdatedListener(@NonNull PurchasesResultListener listener) {
            purchaseUpdatedListener = listener;
            return this;
        }

        /**
         * Sets the service zone.
         *
         * @param serviceZone Service zone
         * @return {@link Builder} for building {@link GoogleIapClient}
         */
        @NonNull
        Builder setServiceZone(@NonNull ClientConfig serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Sets the app key.
         *
         * @param appKey App key
         * @return {@link Builder} for building {@link GoogleIapClient}
         */
        @NonNull
        Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        @NonNull
        Builder setPendingPurchases(boolean value) {
            pendingPurchases = value;
            return this;
        }

        @NonNull
        GoogleIapClient build() {
            // Checks run at build time, not in the setters. The developer billing listener may
            // stay null.
            Preconditions.checkNotNullOrEmpty(appKey, "App key cannot be null or empty.");
            Preconditions.checkNotNull(serviceZone, "Service zone cannot be null.");
            Preconditions.checkNotNull(purchaseUpdatedListener, "Purchase updated listener cannot be null.");

            return new GoogleIapClientImpl(context, appKey, serviceZone, purchaseUpdatedListener, developerBillingListener, pendingPurchases);
        }
    }

    /**
     * Handles purchase results of the Google Play In-App Billing Library.
     * <p>
     * This method is called after {@link GoogleIapClient#launchBillingFlow(Activity, ProductDetails, PurchaseTransaction, String, int)} is executed.
     */
    interface PurchasesResultListener {
        /**
         * Called when purchase processing is complete.
         *
         * @param result The result of the purchase
         * @param purchases The list of purchases made
         */
        void onPurchasesResult(@NonNull IapResult result, @Nullable List<UpdatedPurchase> purchases);
    }

    interface DeveloperBillingListener {
        void onDeveloperBillingDetails(@NonNull DeveloperBillingDetails billingDetails);
    }

    /**
     * Either field may be null. A failed result carries only the pending transaction, and a
     * purchase that does not match it carries no transaction.
     */
    final class UpdatedPurchase {
        private final Purchase purchase;
        private final PurchaseTransaction transaction;

        UpdatedPurchase(@Nullable Purchase purchase, @Nullable PurchaseTransaction transaction) {
            this.purchase = purchase;
            this.transaction = transaction;
        }

        /**
         * The {@link Purchase}.
         *
         * @return The purchase, or null when the purchase failed
         */
        @Nullable
        public Purchase getPurchase() {
            return purchase;
        }

        /**
         * The {@link Transaction} of the purchase.
         *
         * @return The transaction, or null if the purchase does not belong to the pending transaction
         */
        @Nullable
        public PurchaseTransaction getTransaction() {
            return transaction;
        }

        @NonNull JSONObject toJson() throws JSONException {
            // putOpt skips null values, so a missing purchase or transaction is left out of the
            // JSON rather than written as null.
            return new JSONObject()
                    .putOpt("Transaction", transaction)
                    .putOpt("Purchase", purchase);
        }

        @Nullable
        String toJsonString() {
            try {
                return toJson().toString(2);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        @NonNull
        public String toString() {
            return "UpdatedPurchase: " + toJsonString();
        }
    }
}
