/*
 * Callback for a purchase: IAP app key, store code, time, product id and name, receipt, user level
 * and error, every one nullable.
 */
package app.analytics.listener

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

interface PurchaseListener : AnalyticsListener {
    fun onPurchase(
        iapAppKey: String?,
        storeCode: String?,
        time: Long?,
        productId: String?,
        productName: String?,
        purchasableReceipt: PurchasableReceipt?,
        userLevel: Int?,
        error: GamebaseException?
    )
}
