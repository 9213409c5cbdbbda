/*
 * Returns a product's PurchaseInfo together with its PurchasableReceipt list, or a
 * GamebaseException; every argument except productId is nullable.
 */
package app.purchase.callback

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import purchase.PurchaseInfo

public interface PurchaseReceiptsCallback : PurchaseCallback {

    public fun onPurchaseReceipts(
        productId: String,
        purchaseInfo: PurchaseInfo?,
        receipts: List<PurchasableReceipt>?,
        error: GamebaseException?
    )

}
