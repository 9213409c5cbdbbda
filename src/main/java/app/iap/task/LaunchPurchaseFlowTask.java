/*
 * Launches one purchase for a single product id on the caller's Activity. call checks the user id,
 * queries and validates the product, reprocesses existing purchases of that product by type,
 * fetches store details, reserves the purchase on the backend and finally starts the billing flow
 * with that reservation. Any IapException stops the sequence where it occurs, except a
 * reprocessing failure for an in-app product.
 */
package app.iap.task;

import android.app.Activity;

import com.android.billingclient.api.ProductDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.IapAccount;

import java.util.Map;

import app.billing.StoreUtils;
import iap.core.IapLogger;
import iap.core.IapProduct;

class LaunchPurchaseFlowTask extends ReprocessProductTask {
    private final Activity activity;
    private final String developerPayload;
    private final Map extraParams;
    private final String obfuscatedAccountId;
    private final String productId;
    private final int requestCode;

    LaunchPurchaseFlowTask(GoogleIapClient googleIapClient, Activity activity, IapAccount iapAccount, String str, String str2, Map map, String str3, int i) {
        super(googleIapClient, "LAUNCH_PURCHASE", iapAccount);
        this.activity = activity;
        this.productId = str;
        this.developerPayload = str2;
        this.extraParams = map;
        this.obfuscatedAccountId = str3;
        this.requestCode = i;
    }

    /**
     * In-app products are reprocessed as inapp with errors swallowed; subscription and plan-based
     * subscription products use subs, and a failure there aborts the launch. Other types are
     * skipped.
     */
    void launchByProductType(IapProduct productResult) throws IapException {
        if (StoreUtils.isInAppProduct(productResult)) {
            try {
                reprocessPurchase("inapp", productResult.getProductId());
                return;
            } catch (IapException unused) {
                return;
            }
        }
        if (StoreUtils.isSubscriptionProduct(productResult) || StoreUtils.isSubscriptionWithPlans(productResult)) {
            reprocessPurchase("subs", productResult.getProductId());
        }
    }

    @Override
    public Void call() throws IapException {
        IapLogger.info("LaunchPurchaseFlowTask", "Execute the purchase flow launching task.\nproductId: " + this.productId + "\ndeveloperPayload: " + this.developerPayload);
        ensureUserId();
        IapProduct productResultQueryProduct = queryProduct(this.productId);
        validateProduct(productResultQueryProduct);
        launchByProductType(productResultQueryProduct);
        ProductDetails productDetailsQueryProductDetails = queryProductDetails(productResultQueryProduct);
        Activity activity = this.activity;
        launchPurchaseFlow(activity, productDetailsQueryProductDetails, reservePurchase(productResultQueryProduct, productDetailsQueryProductDetails, StoreUtils.getStoreUserId(activity.getApplicationContext()), this.developerPayload, this.extraParams), this.obfuscatedAccountId, this.requestCode);
        IapLogger.debug("LaunchPurchaseFlowTask", "Purchase flow launching was successful.");
        return null;
    }
}
