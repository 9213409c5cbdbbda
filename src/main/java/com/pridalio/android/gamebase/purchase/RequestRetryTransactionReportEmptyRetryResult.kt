/*
 * Reports a retry with nothing to process: the callback gets a non-null result with empty lists
 * and a null exception.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult

internal class RequestRetryTransactionReportEmptyRetryResult(
    private val callback: GamebaseDataCallback<PurchasableRetryTransactionResult?>
) : () -> Unit {
    fun reportEmptyRetryResult() {
        val emptyResult = PurchasableRetryTransactionResult()
        // Both lists are set here so callers read empty lists, whatever the constructor's defaults
        // are.
        emptyResult.successList = emptyList()
        emptyResult.failList = emptyList()
        callback.onCallback(emptyResult, null)
    }

    override fun invoke() {
        reportEmptyRetryResult()
    }
}
