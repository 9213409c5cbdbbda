/*
 * Reprocesses every purchase Play Billing still reports, by type, collecting one result per
 * purchase instead of stopping at the first failure. For in-app purchases it also runs the legacy
 * reprocessing task and appends its results after the per-purchase ones.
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

import iap.core.IapLogger;
import iap.core.IapResult;
import iap.core.IapPurchase;
import iap.core.PurchaseResult;

/**
 * {@link ReprocessPurchasesTask} is a task for reprocessing purchases.
 */
abstract class ReprocessPurchasesTask extends PurchaseTask {

    ReprocessPurchasesTask(@NonNull GoogleIapClient client,
                           @NonNull String taskName,
                           @NonNull IapAccount user) {
        super(client, taskName, user);
    }

    /**
     * Handles in-app before subscription purchases; if querying one type throws, that type adds no
     * results and the other still runs.
     */
    List<IapResult> reprocessAllPurchases() {
        List<IapResult> results = new ArrayList<>();
        for (String productType : new String[]{BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS}) {
            try {
                results.addAll(reprocessPurchasesOfType(productType));
            } catch (IapException ignored) {
            }
        }
        return results;
    }

    /**
     * Only the purchase query can throw out of this method; per-purchase IapExceptions become
     * failure results. Example: three in-app purchases where the second fails yield success,
     * failure, success, followed by the legacy results.
     */
    List<IapResult> reprocessPurchasesOfType(@NonNull String productType) throws IapException {
        List<Purchase> purchases = queryPurchasesOfType(productType);
        if (!purchases.isEmpty()) {
            logEventWithMessage("REPROCESS_PURCHASES", "Reprocess purchases(productType: " + productType + ", " + purchases.size() + " purchases).");
        }

        List<IapResult> results = new ArrayList<>();
        for (Purchase purchase : purchases) {
            IapLogger.info("GoogleIapTask", "Purchase: " + purchase);

            IapResult result;
            try {
                logReprocessStart(purchase);
                IapPurchase processedPurchase = processPurchase(purchase, null);
                result = new PurchaseResult(IapResult.success(), processedPurchase);
                // The end log entry is written only for purchases that processed without an
                // exception.
                logReprocessEnd(purchase);
            } catch (IapException exception) {
                IapLogger.error("GoogleIapTask", "Failed to reprocess purchase: " + exception);
                result = new PurchaseResult(exception);
            }
            results.add(result);
        }

        if (BillingClient.ProductType.INAPP.equals(productType)) {
            try {
                // The legacy task's results are appended after this type's results; if it throws
                // an IapException, one failure result is added in their place.
                List<IapResult> legacyResults = (List<IapResult>) createLegacyTaskFactory().createReprocessLegacyTask().call();
                results.addAll(legacyResults);
            } catch (IapException exception) {
                IapLogger.error("GoogleIapTask", "Failed to reprocess purchase: " + exception);
                IapResult result = new PurchaseResult(exception);
                results.add(result);
            }
        }

        return results;
    }
}
