/*
 * Fetches subscription statuses for the task's user after ensureUserId, logs the list, and reports
 * a success event only if it is non-empty; an IapException from either step propagates to the
 * caller.
 */
package app.iap.task;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.GoogleIapClient;

import java.util.List;

import app.iap2.PurchaseResult;
import iap.core.IapLogger;
import iap.core.SubscriptionStatus;

/**
 * {@link QuerySubscriptionsStatusTask} is a task for querying the status of subscriptions.
 */
class QuerySubscriptionsStatusTask extends GoogleIapTask {

    /**
     * Forwarded unchanged to querySubscriptionStatus.
     */
    private final boolean includeArchived;

    QuerySubscriptionsStatusTask(@NonNull GoogleIapClient client,
                                 @NonNull IapAccount user,
                                 boolean includeArchived) {
        super(client, "QUERY_SUBSCRIPTIONS_STATUS", user);

        this.includeArchived = includeArchived;
    }

    @Override
    public List<SubscriptionStatus> call() throws IapException {
        IapLogger.info("GoogleIapTask", "Execute the subscriptions status query task.");

        // Runs before the status query; if it throws, no query is made.
        ensureUserId();

        List<SubscriptionStatus> statuses = querySubscriptionStatus(includeArchived);
        IapLogger.info("GoogleIapTask", "Subscriptions status query was successful: " + statuses);

        if (!statuses.isEmpty()) {
            PurchaseResult result = PurchaseResult.newBuilder()
                    .subscriptionStatuses(statuses)
                    .build();
            logSuccessEvent("QUERY_SUBSCRIPTIONS_STATUS",
                    "Subscriptions status query was successful(" + statuses.size() + " purchases).",
                    result);
        }
        return statuses;
    }
}
