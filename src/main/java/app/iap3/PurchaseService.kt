/*
 * Defines the per-store purchase service. Each query or purchase call reports back through a
 * listener passed with it. restorePurchases takes no listener, so setResultListener is the only
 * way a caller can receive its results. Calls marked @Throws may raise
 * GbIapServiceNotInitException.
 */
package app.iap3

import android.app.Activity
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import purchase.PurchaseParams

/**
 * Store code 별 구매 서비스 통일 인터페이스.
 */
interface PurchaseService {

    /**
     * This is the key under which PurchaseServiceManager maps the service.
     */
    val storeCode: String

    fun isSupported(): Boolean

    @Throws(GbIapServiceNotInitException::class)
    fun purchase(activity: Activity?, configuration: PurchasableConfiguration, listener: ReceiptsListener)

    @Throws(GbIapServiceNotInitException::class)
    fun queryProducts(activity: Activity?, listener: ProductsListener)

    @Throws(GbIapServiceNotInitException::class)
    fun checkPurchase(activity: Activity?, configuration: PurchasableConfiguration, listener: ReceiptsListener)

    @Throws(GbIapServiceNotInitException::class)
    fun queryPurchaseHistory(activity: Activity?, includeOpenConsumables: Boolean, listener: SubscriptionStatusListener)

    @Throws(GbIapServiceNotInitException::class)
    fun restorePurchases(activity: Activity, params: PurchaseParams)

    fun setResultListener(listener: PurchaseResultsListener)

    fun initialize()

    fun dispose()
}
