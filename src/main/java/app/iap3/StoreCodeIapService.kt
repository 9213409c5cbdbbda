/*
 * Stands in for a store code that has no service: every request is answered with a not-supported
 * error from IapErrorFactory and null data. Each callback is posted through MainThreadPoster, so
 * it runs in a posted task rather than inside the request call. isSupported is false, and
 * initialize and dispose do nothing.
 */
package app.iap3

import android.app.Activity
import app.iap.delegate.IapErrorFactory
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import config.MainThreadPoster
import v2.PurchaseResultEntry
import purchase.PurchaseParams

/**
 * storeCode에 해당하는 서비스가 없을 때 사용하는 구매 서비스 클래스.
 *
 * 모든 요청에 대해 구매 기능을 지원하지 않는다는 오류를 전달한다.
 */
class StoreCodeIapService(override val storeCode: String): PurchaseService
{

    // Only restorePurchases reports to this listener; while it is null, that result is dropped.
    private var resultListener: PurchaseResultsListener? = null

    override fun isSupported(): Boolean {
        return false
    }

    override fun purchase(
        activity: Activity?,
        configuration: PurchasableConfiguration,
        listener: ReceiptsListener
    ) {
        // The not-supported error goes through MainThreadPoster.post rather than straight to the
        // listener, and the data argument is always null.
        MainThreadPoster.post{
            listener.onResult(storeCode, IapErrorFactory.createNotSupportedError(), null)
        }
    }

    override fun queryProducts(activity: Activity?, listener: ProductsListener) {
        MainThreadPoster.post{
            listener.onResult(storeCode, IapErrorFactory.createNotSupportedError(), null, null)
        }
    }

    override fun checkPurchase(
        activity: Activity?,
        configuration: PurchasableConfiguration,
        listener: ReceiptsListener
    ) {
        MainThreadPoster.post{
            listener.onResult(storeCode, IapErrorFactory.createNotSupportedError(), null)
        }
    }

    override fun queryPurchaseHistory(
        activity: Activity?,
        includeOpenConsumables: Boolean,
        listener: SubscriptionStatusListener
    ) {
        MainThreadPoster.post{
            listener.onResult(storeCode, IapErrorFactory.createNotSupportedError(), null)
        }
    }

    override fun restorePurchases(activity: Activity, params: PurchaseParams) {
        val error = IapErrorFactory.createNotSupportedError()
        val results: MutableList<PurchaseResultEntry> = ArrayList()
        // The result list holds a single entry: the error, paired with no purchase.
        results.add(PurchaseResultEntry(error,null))
        MainThreadPoster.post{
            // The listener is read when the posted block runs, so one set after restorePurchases
            // but before that block runs still receives the entry.
            resultListener?.onResults(storeCode, results)
        }
    }

    override fun setResultListener(listener: PurchaseResultsListener) {
        this.resultListener = listener
    }

    override fun initialize() {

    }

    override fun dispose() {

    }
}
