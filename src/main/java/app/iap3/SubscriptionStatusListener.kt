/*
 * Callback for subscription status queries, giving the store code, the result and a nullable
 * status list.
 */
package app.iap3

import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import iap.core.IapResult

fun interface SubscriptionStatusListener {
    fun onResult(
        storeCode: String,
        result: IapResult,
        subscriptions: List<PurchasableSubscriptionStatus?>?
    )
}
