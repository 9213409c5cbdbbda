/*
 * Bundles a possibly null receipt and a possibly null exception with their callback, so the pair
 * can be delivered later, unchanged, by invoking the object as a () -> Unit.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

internal class RequestPurchaseReportResult(
    private val callback: GamebaseDataCallback<PurchasableReceipt?>,
    private val data: PurchasableReceipt?,
    private val exception: GamebaseException?
) : () -> Unit {
    fun reportResult() {
        callback.onCallback(data, exception)
    }

    override fun invoke() {
        reportResult()
    }
}
