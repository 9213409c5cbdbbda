/*
 * Handles a purchase update from the billing client, turning the overall result and the updated
 * purchases into a list of IapResult. A failed overall result is logged, each update carrying a
 * standard transaction gets a cancellation or failure log depending on whether the code is 1, and
 * a single failure result is returned. Otherwise each non-null purchase is logged by state and run
 * through processPurchase with the transaction that came with it; a success is kept only when the
 * processed purchase belongs to the current user, and a failure only when a transaction was
 * supplied.
 */
package app.iap.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.GoogleIapClient;

import java.util.ArrayList;
import java.util.List;

import app.billing2.ProductUtils;
import transaction.PurchaseTransaction;
import transaction.StandardTransaction;
import iap.core.IapErrors;
import iap.core.IapExceptions;
import iap.core.IapLogger;
import iap.core.IapResult;
import iap.core.IapPurchase;
import iap.core.PurchaseResult;

/**
 * {@link UpdatePurchasesTask} is a task for processing updated purchases.
 */
class UpdatePurchasesTask extends PurchaseTask {

    /**
     * Overall outcome reported with the update; it decides between the failure branch and
     * processing.
     */
    private final IapResult result;
    /**
     * May be null; a null list is reported as UPDATE_PURCHASES_NULL on a successful result and
     * ignored on a failed one.
     */
    private final List<GoogleIapClient.UpdatedPurchase> updatedPurchases;

    UpdatePurchasesTask(@NonNull GoogleIapClient client,
                        @NonNull IapAccount user,
                        @NonNull IapResult result,
                        @Nullable List<GoogleIapClient.UpdatedPurchase> updatedPurchases) {
        super(client, "UPDATE_PURCHASES", user);
        this.result = result;
        this.updatedPurchases = updatedPurchases;
    }

    /**
     * Logs a cancellation for each entry whose info is an StandardTransaction. Other entries are
     * skipped.
     */
    private void acknowledgeUpdated(@Nullable List<GoogleIapClient.UpdatedPurchase> updatedPurchases) {
        // Used only on the cancellation path of a failed update; a null list logs nothing.
        if (updatedPurchases == null) {
            return;
        }

        for (GoogleIapClient.UpdatedPurchase updatedPurchase : updatedPurchases) {
            PurchaseTransaction transaction = updatedPurchase.getTransaction();
            if (transaction instanceof StandardTransaction) {
                String orderId = ((StandardTransaction) transaction).getOrderId();
                logPurchaseCanceled(orderId);
            }
        }
    }

    /**
     * Logs a failure for each entry whose info is an StandardTransaction. Other entries are
     * skipped.
     */
    private void consumeUpdated(@Nullable List<GoogleIapClient.UpdatedPurchase> updatedPurchases) {
        // Used on failed updates with any code other than 1; a null list logs nothing.
        if (updatedPurchases == null) {
            return;
        }

        for (GoogleIapClient.UpdatedPurchase updatedPurchase : updatedPurchases) {
            PurchaseTransaction transaction = updatedPurchase.getTransaction();
            if (transaction instanceof StandardTransaction) {
                String orderId = ((StandardTransaction) transaction).getOrderId();
                logPurchasedFailed(orderId);
            }
        }
    }

    @Override
    public List<IapResult> call() {
        IapLogger.info("GoogleIapTask",
                "Execute the purchases updating task." +
                        "\nresultCode: " + result.getCode() +
                        "\nresultMessage: " + result.getMessage() +
                        "\nupdatedPurchases: " + updatedPurchases
        );

        // Shared by all three outcome logs below; a null list counts as 0 purchases.
        String message = "Update purchase" +
                "(code: " + result.getCode() +
                ", message: " + result.getMessage() +
                ", " + (updatedPurchases != null ? updatedPurchases.size() : 0) +
                " purchases).";

        List<IapResult> results = new ArrayList<>();
        // On a failed result no purchase is processed, and the list holds exactly one
        // PurchaseResult built from that result.
        if (result.isFailure()) {
            logErrorWithMessage("UPDATE_PURCHASES", message, IapExceptions.fromResult(result));
            // Code 1: the user canceled the purchase.
            if (result.getCode() == 1) {
                acknowledgeUpdated(updatedPurchases);
            } else {
                consumeUpdated(updatedPurchases);
            }
            results.add(new PurchaseResult(result));
            return results;
        }

        if (updatedPurchases == null) {
            IapException exception = IapExceptions.UPDATE_PURCHASES_NULL;
            logErrorWithMessage("UPDATE_PURCHASES", message, exception);
            results.add(new PurchaseResult(exception));
            return results;
        }

        logEventWithMessage("UPDATE_PURCHASES", message);
        for (GoogleIapClient.UpdatedPurchase updatedPurchase : updatedPurchases) {
            IapLogger.info("GoogleIapTask", "Updated purchase: " + updatedPurchase);
            Purchase purchase = updatedPurchase.getPurchase();
            // Updates without a Purchase produce no state log and no result entry.
            if (purchase == null) {
                continue;
            }

            // The state log does not gate processing: a pending or failed purchase is still passed
            // to processPurchase, where verifyPurchase rejects anything not purchased.
            if (ProductUtils.isPurchased(purchase)) {
                logPurchaseSuccess(purchase);
            } else if (ProductUtils.isPending(purchase)) {
                logPurchasePending(purchase);
            } else {
                logPurchaseFailed(purchase);
            }

            PurchaseResult taskResult = null;
            PurchaseTransaction transaction = updatedPurchase.getTransaction();
            try {
                IapPurchase processedPurchase = processPurchase(purchase, transaction);
                // A processed purchase for a different user adds no result. Example: two updates,
                // the first for the current user and the second for another user, give a
                // one-element list.
                if (processedPurchase.getUserId().equals(getCheckedUserId())) {
                    taskResult = new PurchaseResult(IapErrors.SUCCESS_RESULT, processedPurchase);
                }
            } catch (IapException exception) {
                IapLogger.error("GoogleIapTask", "Failed to purchase: " + exception);
                // Without a supplied transaction the failure is only logged and left out of the
                // results.
                if (transaction != null) {
                    taskResult = new PurchaseResult(exception);
                }
            }

            if (taskResult != null) {
                results.add(taskResult);
            }
        }

        IapLogger.info("GoogleIapTask", "Purchases updating task finished: " + results);
        return results;
    }
}
