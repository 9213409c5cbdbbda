/*
 * Stores a check exception with the receipt callback; invoking the object reports that exception
 * with a null receipt, so the report can be queued as a () -> Unit.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

internal class RequestPurchaseReportCheckException(
    private val callback: GamebaseDataCallback<PurchasableReceipt?>,
    private val checkException: GamebaseException
) : () -> Unit {
    fun reportCheckException() {
        callback.onCallback(null, checkException)
    }

    override fun invoke() {
        reportCheckException()
    }
}
