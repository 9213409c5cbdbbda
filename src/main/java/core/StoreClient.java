/*
 * Contract that each store implementation fulfils. It covers connecting to the store and releasing
 * it, naming the store code and product types, and the purchase-server calls for reservations,
 * status changes, payment logs and product, purchase and subscription queries.
 */
package core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.mobill.PaymentLog;
import com.cynovio.android.iap.mobill.ProductDetailsQuery;
import com.cynovio.android.iap.mobill.PurchaseParams;
import com.cynovio.android.iap.mobill.PurchaseReservation;
import com.cynovio.android.iap.mobill.SubscriptionStatusQuery;
import com.cynovio.android.iap.mobill.UserContext;
import com.cynovio.android.iap.mobill.UserInfo;

import java.util.List;

import config.ClientConfig;
import iap.core.IapProduct;
import iap.core.IapPurchase;
import iap.core.IapResult;
import iap.core.SubscriptionStatus;

/**
 * A store's client: the store connection, and the purchase server calls every store shares.
 * The blocking calls must not run on the main thread.
 */
public interface StoreClient {

    /**
     * Receives the outcome of startConnection as an IapResult.
     */
    interface ConnectionCallback {
        void onConnectionResult(@NonNull IapResult result);
    }

    /**
     * The outcome is delivered through the callback instead of a return value.
     */
    void startConnection(@NonNull ConnectionCallback callback);

    void dispose();

    Context getContext();

    String getAppKey();

    ClientConfig getServiceZone();

    String getStoreCode();

    String[] getProductTypes();

    /**
     * Answers, for a single type, whether this store handles it.
     */
    boolean isKnownProductType(String productType);

    ReservedPurchase reserve(@NonNull PurchaseReservation reservation) throws IapException;

    void updatePurchaseStatus(@NonNull PurchaseParams params) throws IapException;

    void logPaymentEvent(@NonNull PaymentLog paymentLog) throws IapException;

    List<SubscriptionStatus> querySubscriptionsStatus(@NonNull SubscriptionStatusQuery query) throws IapException;

    List<IapPurchase> queryActivatedPurchases(@NonNull UserInfo userInfo) throws IapException;

    List<IapPurchase> queryConsumablePurchases(@NonNull UserContext userContext) throws IapException;

    List<IapProduct> queryProducts(@NonNull ProductDetailsQuery query) throws IapException;

    /**
     * Looks up one product among the results of the given query; AbstractStoreClient matches
     * ignoring case and throws when nothing matches.
     */
    IapProduct queryProduct(@NonNull ProductDetailsQuery query, @NonNull String productId) throws IapException;
}
