/*
 * Callback delivering a store's result with at most one nullable receipt.
 */
package app.iap3

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import iap.core.IapResult

fun interface PurchaseReceiptListener {
    fun onResult(storeCode: String, result: IapResult, receipt: PurchasableReceipt?)
}
