/*
 * Callback for receipt queries; the list, or its items, may be null.
 */
package app.iap3

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import iap.core.IapResult

fun interface ReceiptsListener {
    fun onResult(storeCode: String, result: IapResult, receipts: List<PurchasableReceipt?>?)
}
