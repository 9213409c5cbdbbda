/*
 * Holds an exception and the receipt callback so the failure can be reported later, as a () ->
 * Unit, with a null receipt and that exception.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

internal class RequestPurchase2ReportException(
    private val callback: GamebaseDataCallback<PurchasableReceipt?>,
    private val newException: GamebaseException
) : () -> Unit {
    fun reportException() {
        callback.onCallback(null, newException)
    }

    override fun invoke() {
        reportException()
    }
}
