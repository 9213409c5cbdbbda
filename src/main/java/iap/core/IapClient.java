package iap.core;

import android.app.Activity;

import java.util.List;

/**
 * Store-neutral client. Every listener receives an IapResult first. Check it before using the
 * lists, since these raw List signatures fix no element type.
 */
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
        @SuppressWarnings("rawtypes")
        void onList(List list);
    }

    void purchase(Activity activity, PurchaseRequest request, ProductsListener listener);

    void queryInventory(Activity activity, InventoryListener listener);

    void setUserId(String userId);

    void queryPurchases(Activity activity, boolean useYearSales, PurchasesListener listener);

    void subscribe(Activity activity, PurchaseRequest request, ProductsListener listener);

    void queryProducts(Activity activity, ProductQuery productQuery);

    void setResultListener(ResultListener listener);

    void dispose();
}
