/*
 * Runs as the LOGIN task and, when called, only reprocesses all purchases through the inherited
 * reprocessAllPurchases, returning null.
 */
package app.iap.task;

import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapAccount;

import iap.core.IapLogger;

class LoginTask extends ReprocessPurchasesTask {
    LoginTask(GoogleIapClient googleIapClient, IapAccount iapAccount) {
        super(googleIapClient, "LOGIN", iapAccount);
    }

    @Override
    public Void call() {
        IapLogger.info("GoogleIapTask", "Execute the login task.");
        reprocessAllPurchases();
        return null;
    }
}
