/*
 * Declares the four logging calls used around in-app purchase flows and a factory that binds them
 * to a billing client. Callers hold only this abstract type, and create always returns an
 * AnalyticsLoggerImpl.
 */
package app.iap2;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.GoogleIapClient;

public abstract class AnalyticsLogger {

    public abstract void log(String task, String action, String message, IapAccount account);
    public abstract void logError(String task, String action, String message, IapAccount account, IapException e);
    public abstract void logErrorWithPurchase(String task, String action, String message, IapAccount account, IapException e, PurchaseResult purchaseResult);
    public abstract void logPurchase(String task, String action, String message, IapAccount account, PurchaseResult purchaseResult);

    /**
     * Each call returns a new logger; the client is kept and its configuration is read again on
     * every log call.
     */
    public static AnalyticsLogger create(GoogleIapClient billingConfig) {
        return new AnalyticsLoggerImpl(billingConfig);
    }

}
