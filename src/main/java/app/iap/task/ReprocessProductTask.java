/*
 * Reprocesses at most one Play Billing purchase of a given type and product id: it queries
 * purchases of that type, runs the first one whose product id equals the requested one through
 * processPurchase between start and end log entries, and returns the result, or null when no
 * purchase matches.
 */
package app.iap.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.GoogleIapClient;

import java.util.List;

import iap.core.IapPurchase;

/**
 * {@link ReprocessProductTask} is a task for reprocessing purchases of the specific product.
 */
abstract class ReprocessProductTask extends PurchaseTask {

    ReprocessProductTask(@NonNull GoogleIapClient client,
                         @NonNull String taskName,
                         @NonNull IapAccount user) {
        super(client, taskName, user);
    }

    @Nullable
    IapPurchase reprocessPurchase(@NonNull String productType,
                                        @NonNull String productId) throws IapException {

        // Only the first match is processed; an IapException from the query or from processing
        // propagates, and the end log entry is then skipped.
        List<Purchase> purchases = queryPurchasesOfType(productType);
        for (Purchase purchase : purchases) {
            String purchaseProductId = getProductIdSafely(purchase);
            if (productId.equals(purchaseProductId)) {
                logEventWithMessage("REPROCESS_PURCHASE",
                        "Reprocess purchases(productType: " + productType + ").");
                logReprocessStart(purchase);

                IapPurchase processedPurchase = processPurchase(purchase, null);

                logReprocessEnd(purchase);
                return processedPurchase;
            }
        }
        return null;
    }
}
