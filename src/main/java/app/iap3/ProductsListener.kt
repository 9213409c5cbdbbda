/*
 * Callback for product queries, with regular products and subscriptions in separate nullable
 * lists.
 */
package app.iap3

import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import iap.core.IapResult

fun interface ProductsListener {
    fun onResult(
        storeCode: String,
        result: IapResult,
        products: List<PurchasableItem>?,
        subscriptions: List<PurchasableItem>?
    )
}
