package app.iap3

import android.app.Activity
import h0.CynoVioInitializer
import iap.core.IapClient
import iap.core.IapProduct
import iap.core.IapPurchase
import iap.core.IapResult
import iap.core.PurchaseRequest
import iap.core.QueryOptions
import iap.core.SubscriptionStatus

/**
 * Gives one store's [IapClient] the call forms that [IapModuleImpl] uses; each call is handed on
 * to the client, and the client's untyped lists come back typed.
 */
class IapServiceWrapper(private val client: IapClient) {

    /**
     * Hands the user id of the core settings to the client.
     */
    fun setClientConfig(config: CynoVioInitializer.UserConfig) {
        client.setUserId(config.userId)
    }

    /**
     * Starts the client's setup; the listener gets its result.
     */
    fun setSetupResultListener(listener: (IapResult) -> Unit) {
        client.setResultListener(IapClient.ResultListener { result -> listener(result) })
    }

    /**
     * Product details: the products the store sells, with its prices, first; the server's
     * products it cannot sell second.
     */
    fun queryProductDetails(
        activity: Activity?,
        callback: (IapResult, List<IapProduct>?, List<IapProduct>?) -> Unit
    ) {
        client.queryInventory(activity, IapClient.InventoryListener { result, products, subscriptions ->
            callback(result, products?.filterIsInstance<IapProduct>(), subscriptions?.filterIsInstance<IapProduct>())
        })
    }

    /**
     * Launches the purchase flow; its outcome reaches the purchase callback of the service config.
     */
    fun purchase(activity: Activity, request: PurchaseRequest) {
        client.queryProducts(activity, request)
    }

    fun queryActivatedPurchases(
        activity: Activity?,
        options: QueryOptions,
        callback: (IapResult, List<IapPurchase>?) -> Unit
    ) {
        client.subscribe(activity, options, IapClient.ProductsListener { result, purchases ->
            callback(result, purchases?.filterIsInstance<IapPurchase>())
        })
    }

    fun queryPurchases(
        activity: Activity?,
        options: QueryOptions,
        callback: (IapResult, List<IapPurchase>?) -> Unit
    ) {
        client.purchase(activity, options, IapClient.ProductsListener { result, purchases ->
            callback(result, purchases?.filterIsInstance<IapPurchase>())
        })
    }

    fun queryPurchaseHistory(
        activity: Activity?,
        includeExpired: Boolean,
        callback: (IapResult, List<SubscriptionStatus>?) -> Unit
    ) {
        client.queryPurchases(activity, includeExpired, IapClient.PurchasesListener { result, statuses ->
            callback(result, statuses?.filterIsInstance<SubscriptionStatus>())
        })
    }

    fun close() {
        client.dispose()
    }
}
