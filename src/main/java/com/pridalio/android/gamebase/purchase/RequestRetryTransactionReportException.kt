/*
 * Keeps a retry-transaction exception with its callback so that invoking the object later reports
 * a null result and that exception, in the shape of a () -> Unit.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult

internal class RequestRetryTransactionReportException(
    private val callback: GamebaseDataCallback<PurchasableRetryTransactionResult?>,
    private val exception: GamebaseException
) : () -> Unit {
    fun reportException() {
        callback.onCallback(null, exception)
    }

    override fun invoke() {
        reportException()
    }
}
