/*
 * Captures a receipt and an exception, either of which may be null, and forwards both unchanged to
 * the callback when invoked, so the report can run later as a plain () -> Unit.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

internal class RequestPurchase2ReportResult(
    private val callback: GamebaseDataCallback<PurchasableReceipt?>,
    private val receipt: PurchasableReceipt?,
    private val exception: GamebaseException?
) : () -> Unit {
    fun reportResult() {
        callback.onCallback(receipt, exception)
    }

    override fun invoke() {
        reportResult()
    }
}
