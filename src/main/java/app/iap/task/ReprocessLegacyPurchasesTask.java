/*
 * Replays purchases saved in the legacy purchase store through processPurchase and removes each
 * stored record whose replay succeeded or ended with code 8. Records are read once from a
 * LegacyPurchaseStore opened on the client's context and processed in order; records failing with
 * any other code stay in the store for a later run.
 */
package app.iap.task;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.GoogleIapClient;

import java.util.ArrayList;
import java.util.List;

import app.iap.legacy.LegacyPurchaseStore;
import iap.core.IapLogger;
import iap.core.IapResult;
import iap.core.IapPurchase;
import iap.core.PurchaseResult;

/**
 * {@link ReprocessLegacyPurchasesTask} is a task for reprocessing the legacy purchases.
 */
class ReprocessLegacyPurchasesTask extends PurchaseTask {

    /**
     * Taken from the client at construction and used to open the legacy store on each call.
     */
    private final Context context;

    ReprocessLegacyPurchasesTask(@NonNull GoogleIapClient client,
                                 @NonNull String taskName,
                                 @NonNull IapAccount user) {
        super(client, taskName, user);
        context = client.getContext();
    }

    /**
     * Never throws. Every record yields one PurchaseResult, and a null record list from the store is
     * treated as none.
     */
    @Override
    public List<IapResult> call() {
        IapLogger.info("GoogleIapTask", "Execute the legacy purchases reprocessing task.");

        LegacyPurchaseStore store = new LegacyPurchaseStore(context);
        List<LegacyPurchaseStore.Record> records = store.getRecords();
        IapLogger.info("GoogleIapTask", (records != null ? records.size() : 0) + " legacy purchases exist.");

        List<IapResult> results = new ArrayList<>();
        if (records != null) {
            // The event is logged only when there is at least one record; an empty or null list
            // produces no event and an empty result list.
            if (!records.isEmpty()) {
                logEventWithMessage("REPROCESS_LEGACY_PURCHASES",
                        "Reprocess legacy purchases(" + records.size() + " purchases).");
            }

            for (LegacyPurchaseStore.Record record : records) {
                Purchase purchase = record.getPurchase();
                IapLogger.info("GoogleIapTask", "Legacy purchase: " + purchase);
                IapResult result;
                try {
                    // Passing null makes processPurchase resolve the transaction from the purchase
                    // itself.
                    IapPurchase processedPurchase = processPurchase(purchase, null);
                    result = new PurchaseResult(IapResult.success(), processedPurchase);
                } catch (IapException exception) {
                    IapLogger.error("GoogleIapTask", "Failed to reprocess legacy purchase: " + exception);
                    result = new PurchaseResult(exception);
                }

                // Code 8: the item is already owned.
                if (result.isSuccess() || result.getCode() == 8) {
                    String recordId = record.getId();
                    IapLogger.info("GoogleIapTask", "Delete the legacy purchase(" + recordId + ") in the database.");
                    logEventWithMessage("REPROCESS_LEGACY_PURCHASES",
                            "Delete the legacy purchase(" + recordId + ") in the database.");
                    // The record is deleted before its result is added, so the returned list also
                    // covers records already removed.
                    store.deleteById(recordId);
                }

                results.add(result);
            }
        }

        IapLogger.info("GoogleIapTask", "Legacy purchases reprocessing task finished: " + results);
        return results;
    }
}
