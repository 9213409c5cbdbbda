/*
 * Returns the account's activated purchases after first processing any subscription purchase held
 * by Play Billing whose product id does not yet appear among them. The activated list is queried
 * once, the unmatched subscriptions are each run through processPurchase with failures ignored,
 * and the list is queried again only if there was something to process. A success event is logged
 * only when the final list is non-empty.
 */
package app.iap.task;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.GoogleIapClient;

import java.util.ArrayList;
import java.util.List;

import app.iap2.PurchaseResult;
import iap.core.IapLogger;
import iap.core.IapPurchase;

/**
 * {@link QueryActivatedPurchasesTask} is a task for querying the activated purchases.
 */
class QueryActivatedPurchasesTask extends ReprocessProductTask {

    /**
     * Forwarded unchanged to every queryActivatedPurchases call.
     */
    private final boolean includeArchived;

    QueryActivatedPurchasesTask(@NonNull GoogleIapClient client,
                                @NonNull IapAccount user,
                                boolean includeArchived) {
        super(client, "QUERY_ACTIVATED_PURCHASES", user);

        this.includeArchived = includeArchived;
    }

    /**
     * Keeps purchases whose product id matches no processed purchase's product id; matching is by
     * product id only, so a purchase of a product already in the processed list is left out. Work
     * grows with purchases times processed entries.
     */
    List<Purchase> filterNewPurchases(@NonNull List<Purchase> purchases,
                                      @NonNull List<IapPurchase> processedPurchases) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : purchases) {
            boolean found = false;
            for (IapPurchase processedPurchase : processedPurchases) {
                String productId = getProductIdSafely(purchase);
                if (processedPurchase.getProductId().equals(productId)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                result.add(purchase);
            }
        }
        return result;
    }

    @Override
    public List<IapPurchase> call() throws IapException {
        IapLogger.info("GoogleIapTask", "Execute the activated purchase query task.");

        ensureUserId();

        List<Purchase> subscriptionPurchases = queryPurchasesOfType(BillingClient.ProductType.SUBS);
        List<IapPurchase> activatedPurchases = queryActivatedPurchases(includeArchived);
        List<Purchase> newPurchases = filterNewPurchases(subscriptionPurchases, activatedPurchases);
        // A failure on one purchase does not stop the others or the second query.
        for (Purchase purchase : newPurchases) {
            try {
                processPurchase(purchase, null);
            } catch (IapException ignored) {
            }
        }

        // Skipping the second query when nothing was processed saves a round trip; the first list
        // is returned as is.
        if (!newPurchases.isEmpty()) {
            activatedPurchases = queryActivatedPurchases(includeArchived);
        }

        IapLogger.info("GoogleIapTask", "Activated purchases query was successful: " + activatedPurchases);

        if (!activatedPurchases.isEmpty()) {
            PurchaseResult result = PurchaseResult.newBuilder()
                    .purchases(activatedPurchases)
                    .build();
            logSuccessEvent("QUERY_ACTIVATED_PURCHASES",
                    "Activated purchases query was successful(" + activatedPurchases.size() + " purchases).",
                    result);
        }
        return activatedPurchases;
    }
}
