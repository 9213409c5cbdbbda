/*
 * Wraps one BillingClient whose purchase and developer billing callbacks are fixed when it is
 * built. Those callbacks forward to whatever listener the volatile fields hold at that moment, so
 * listeners can be swapped or cleared without rebuilding the client. The query, acknowledge and
 * consume methods each turn an asynchronous call into a blocking one with a one-count latch. They
 * then map an unsuccessful answer to BillingException through checkResult. dispose clears both
 * listeners before it ends the connection.
 */
package playbilling;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.DeveloperProvidedBillingDetails;
import com.android.billingclient.api.DeveloperProvidedBillingListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.cynovio.android.iap.google.billing.BillingException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Play Billing's client with blocking calls: each query or change waits for the store's answer
 * and throws a BillingException when it is not OK. The blocking calls must not run on the main
 * thread. Purchase updates and developer billing choices go to the listeners set here.
 */
public class BillingClientWrapper {
    /**
     * The fixed code that getStoreCode returns for every instance.
     */
    private static final String STORE_CODE = "GG";

    private final BillingClient billingClient;
    /**
     * Volatile because the setters and dispose write it while billing callbacks, possibly on
     * another thread, read it.
     */
    private volatile PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile DeveloperProvidedBillingListener developerProvidedBillingListener;

    public interface SetupListener {
        void onSetupFinished(@NonNull BillingResult billingResult);
    }

    private BillingClientWrapper(Builder builder) {
        BillingClient.Builder clientBuilder = BillingClient.newBuilder(builder.context)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // Read once into a local, so a dispose between the null check and the call
                        // cannot leave a null to call. An update that arrives while no listener is
                        // set is dropped.
                        PurchasesUpdatedListener listener = purchasesUpdatedListener;
                        if (listener != null) {
                            listener.onPurchasesUpdated(billingResult, purchases);
                        }
                    }
                });
        // Pending purchases and developer provided billing are enabled together. With the flag off
        // no developer billing callback is registered, so a listener set through
        // setDeveloperProvidedBillingListener is never called.
        if (builder.pendingPurchases) {
            clientBuilder.enablePendingPurchases()
                    .enableDeveloperProvidedBilling(new DeveloperProvidedBillingListener() {
                        @Override
                        public void v(DeveloperProvidedBillingDetails details) {
                            DeveloperProvidedBillingListener listener = developerProvidedBillingListener;
                            if (listener != null) {
                                listener.v(details);
                            }
                        }
                    });
        }
        billingClient = clientBuilder.build();
    }

    public void setPurchasesUpdatedListener(@Nullable PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public void setDeveloperProvidedBillingListener(@Nullable DeveloperProvidedBillingListener listener) {
        developerProvidedBillingListener = listener;
    }

    @NonNull
    public String getStoreCode() {
        return STORE_CODE;
    }

    /**
     * Version of the Play Billing library in the build, or null when it does not say.
     */
    @Nullable
    public String getLibraryVersion() {
        try {
            // Looked up by reflection; a missing class or field, or any other failure, ends in the
            // catch and gives null.
            Object version = Class.forName("com.android.billingclient.BuildConfig")
                    .getDeclaredField("VERSION_NAME").get(null);
            // A value that is not a String, null included, also gives null.
            return version instanceof String ? (String) version : null;
        } catch (Exception e) {
            return null;
        }
    }

    public void startConnection(@NonNull final SetupListener listener) {
        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The setup result is passed on unchanged whether or not it succeeded; judging it
                // is left to the caller's listener.
                listener.onSetupFinished(billingResult);
            }
        });
    }

    public void dispose() {
        // The listeners are cleared first so that callbacks arriving while or after the connection
        // ends reach no one.
        purchasesUpdatedListener = null;
        developerProvidedBillingListener = null;
        billingClient.endConnection();
    }

    /**
     * A flow the store refuses to start is reported to the purchase listener like any other
     * outcome.
     */
    public void launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        // A launch that succeeds reports nothing here; its outcome comes later through the client
        // listener set in the constructor. A launch that fails is forwarded with a null purchase
        // list.
        if (!BillingResultUtils.isSuccessful(result)) {
            PurchasesUpdatedListener listener = purchasesUpdatedListener;
            if (listener != null) {
                listener.onPurchasesUpdated(result, null);
            }
        }
    }

    @NonNull
    public List<Purchase> queryPurchases(@NonNull String productType) throws BillingException, InterruptedException {
        // The count is one: the callback counts down once, and await blocks the calling thread
        // until then. If the callback never comes, the call waits until the thread is interrupted,
        // which raises InterruptedException.
        final CountDownLatch latch = new CountDownLatch(1);
        // These references carry the callback's values over to the waiting thread.
        final AtomicReference<BillingResult> resultRef = new AtomicReference<>();
        final AtomicReference<List<Purchase>> purchasesRef = new AtomicReference<>();
        billingClient.queryPurchasesAsync(productType, (billingResult, purchases) -> {
            resultRef.set(billingResult);
            purchasesRef.set(purchases);
            latch.countDown();
        });
        latch.await();
        // Checked before the list is read, so an unsuccessful answer throws instead of returning a
        // list.
        checkResult(resultRef.get());
        List<Purchase> purchases = purchasesRef.get();
        // A null list from the store becomes an empty mutable list, so callers never get null.
        return purchases != null ? purchases : new ArrayList<>();
    }

    @NonNull
    public List<ProductDetails> queryProductDetails(@NonNull QueryProductDetailsParams params) throws BillingException, InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<BillingResult> resultRef = new AtomicReference<>();
        final AtomicReference<List<ProductDetails>> detailsRef = new AtomicReference<>();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            resultRef.set(billingResult);
            detailsRef.set(productDetailsList);
            latch.countDown();
        });
        latch.await();
        checkResult(resultRef.get());
        List<ProductDetails> details = detailsRef.get();
        // The same null handling as in queryPurchases.
        return details != null ? details : new ArrayList<>();
    }

    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params) throws BillingException, InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<BillingResult> resultRef = new AtomicReference<>();
        billingClient.acknowledgePurchase(params, billingResult -> {
            resultRef.set(billingResult);
            latch.countDown();
        });
        latch.await();
        checkResult(resultRef.get());
    }

    public void consumePurchase(@NonNull ConsumeParams params) throws BillingException, InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<BillingResult> resultRef = new AtomicReference<>();
        // The purchase token handed back is not used; only the result is checked.
        billingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
            resultRef.set(billingResult);
            latch.countDown();
        });
        latch.await();
        checkResult(resultRef.get());
    }

    /**
     * Shared by all four blocking calls; the BillingException carries the store's result.
     */
    private static void checkResult(BillingResult result) throws BillingException {
        if (!BillingResultUtils.isSuccessful(result)) {
            throw new BillingException(result);
        }
    }

    public static class Builder {
        private final Context context;
        private boolean pendingPurchases;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setPendingPurchases(boolean enabled) {
            // Off unless set here, which leaves both pending purchases and developer provided
            // billing disabled in the built client.
            pendingPurchases = enabled;
            return this;
        }

        public BillingClientWrapper build() {
            return new BillingClientWrapper(this);
        }
    }
}
