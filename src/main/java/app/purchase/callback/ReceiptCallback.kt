/*
 * Reports one purchase: product and transaction ids are always present, while the time, type,
 * validation data, receipt and error may be null.
 */
package app.purchase.callback

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

interface ReceiptCallback : PurchaseCallback {

    fun onPurchaseResult(
        productId: String,
        transactionId: String,
        purchaseTime: Long?,
        productType: String?,
        validationData: String?,
        receipt: PurchasableReceipt?,
        error: GamebaseException?
    )

}
