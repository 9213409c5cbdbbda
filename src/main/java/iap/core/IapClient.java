/*
 * Declares the contract for a store billing client. Purchase, subscription, inventory and purchase
 * queries each take the calling Activity and answer through one of the nested listeners, which
 * pair an IapResult with raw, untyped Lists. setResultListener registers a separate
 * ResultListener.
 */
package iap.core;

import android.app.Activity;

import java.util.List;

public interface IapClient {

    interface ProductsListener {
        void onResult(IapResult result, List products);
    }

    interface PurchasesListener {
        void onResult(IapResult result, List purchases);
    }

    interface ResultListener {
        void onResult(IapResult result);
    }

    interface InventoryListener {
        void onResult(IapResult result, List products, List purchases);
    }

    interface ListCallback {
        void onList(List<PurchaseResult> list);
    }

    void purchase(Activity activity, QueryOptions query, ProductsListener listener);

    void queryInventory(Activity activity, InventoryListener listener);

    void setUserId(String userId);

    void queryPurchases(Activity activity, boolean useYearSales, PurchasesListener listener);

    void subscribe(Activity activity, QueryOptions query, ProductsListener listener);

    /**
     * Unlike the other operations, this one takes no listener parameter.
     */
    void queryProducts(Activity activity, PurchaseRequest request);

    void setResultListener(ResultListener listener);

    void dispose();
}
