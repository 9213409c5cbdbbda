/*
 * Returns the account's consumable purchases after reprocessing every in-app purchase Play Billing
 * still holds, including legacy records, via reprocessPurchasesOfType. An IapException thrown out
 * of that step or out of the query ends the task; a success event is logged only when the list is
 * non-empty.
 */
package app.iap.task;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.GoogleIapClient;

import java.util.List;

import app.iap2.PurchaseResult;
import iap.core.IapLogger;
import iap.core.IapPurchase;

/**
 * {@link QueryConsumablePurchasesTask} is a task for querying the consumable purchases.
 */
class QueryConsumablePurchasesTask extends ReprocessPurchasesTask {

    /**
     * Forwarded unchanged to queryConsumablePurchases.
     */
    private final boolean includeArchived;

    QueryConsumablePurchasesTask(@NonNull GoogleIapClient client,
                                 @NonNull IapAccount user,
                                 boolean includeArchived) {
        super(client, "QUERY_CONSUMABLE_PURCHASES", user);

        this.includeArchived = includeArchived;
    }

    @Override
    public List<IapPurchase> call() throws IapException {
        IapLogger.info("GoogleIapTask", "Execute the consumable purchases query task.");

        ensureUserId();
        // Its per-purchase results are discarded; only an exception thrown out of it, such as from
        // the purchase query, stops the task before the consumable query runs.
        reprocessPurchasesOfType(BillingClient.ProductType.INAPP);

        List<IapPurchase> consumablePurchase = queryConsumablePurchases(includeArchived);
        IapLogger.info("GoogleIapTask", "Consumable purchases query was successful: " + consumablePurchase);

        if (!consumablePurchase.isEmpty()) {
            PurchaseResult result = PurchaseResult.newBuilder()
                    .purchases(consumablePurchase)
                    .build();
            logSuccessEvent("QUERY_CONSUMABLE_PURCHASES",
                    "Consumable purchases query was successful(" + consumablePurchase.size() + " purchases).",
                    result);
        }
        return consumablePurchase;
    }
}
