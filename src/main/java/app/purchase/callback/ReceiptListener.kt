/*
 * Listener that receives a non-null PurchasableReceipt for a given product.
 */
package app.purchase.callback

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

interface ReceiptListener : PurchaseCallback {

    fun onReceipt(productId: String, receipt: PurchasableReceipt)

}
