/*
 * Creates IAP tasks that all share the one GoogleIapClient given to of; the constructor is
 * private, so of is the only way to get a factory. Each create method hands the client, the
 * caller's account and any request values to a new task and runs nothing itself, leaving execution
 * to whoever receives the IapTask. Boolean flags pass unchanged to the query tasks.
 */
package app.iap.task;

import android.app.Activity;

import java.util.List;

import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapAccount;

import iap.core.IapClient;
import iap.core.IapResult;
import iap.core.IapTask;
import iap.core.PurchaseRequest;

public class GoogleIapTaskFactory {
    private final GoogleIapClient billingClient;

    private GoogleIapTaskFactory(GoogleIapClient googleIapClient) {
        this.billingClient = googleIapClient;
    }

    public static GoogleIapTaskFactory of(GoogleIapClient googleIapClient) {
        return new GoogleIapTaskFactory(googleIapClient);
    }

    public IapTask createConnectTask(IapAccount iapAccount, IapClient.ResultListener resultListener) {
        return new SetupTask(this.billingClient, iapAccount, resultListener);
    }

    public IapTask createLaunchPurchaseTask(Activity activity, IapAccount iapAccount, PurchaseRequest purchaseFlowParams) {
        return new LaunchPurchaseFlowTask(this.billingClient, activity, iapAccount, purchaseFlowParams.getProductId(), purchaseFlowParams.getDeveloperPayload(), purchaseFlowParams.getExtraParams(), purchaseFlowParams.getObfuscatedAccountId(), purchaseFlowParams.getRequestCode());
    }

    public IapTask createLoginTask(IapAccount iapAccount) {
        return new LoginTask(this.billingClient, iapAccount);
    }

    public IapTask createUpdatePurchasesTask(IapAccount iapAccount, IapResult iapResult, List list) {
        // The store result and purchase list are handed to the task as given.
        return new UpdatePurchasesTask(this.billingClient, iapAccount, iapResult, list);
    }

    public IapTask createQuerySubscriptionsStatusTask(IapAccount iapAccount, boolean z) {
        return new QuerySubscriptionsStatusTask(this.billingClient, iapAccount, z);
    }

    public IapTask createQueryProductsTask(IapAccount iapAccount) {
        return new QueryProductsTask(this.billingClient, iapAccount);
    }

    public IapTask createQueryConsumablePurchasesTask(IapAccount iapAccount, boolean z) {
        return new QueryConsumablePurchasesTask(this.billingClient, iapAccount, z);
    }

    public IapTask createQueryActivatedPurchasesTask(IapAccount iapAccount, boolean z) {
        return new QueryActivatedPurchasesTask(this.billingClient, iapAccount, z);
    }
}
