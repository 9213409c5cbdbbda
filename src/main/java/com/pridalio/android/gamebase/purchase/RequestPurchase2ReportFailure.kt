/*
 * Reports a failed product lookup to the receipt callback later, as a null receipt plus the
 * exception carried by the failed result.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.resource.Result2

internal class RequestPurchase2ReportFailure(
    private val callback: GamebaseDataCallback<PurchasableReceipt?>,
    private val result: Result2<GamebaseException, GamebasePurchase.GamebaseProduct>
) : () -> Unit {
    fun reportFailure() {
        // The result must be a Result2.Failure; any other variant makes the cast throw
        // ClassCastException and the callback never runs.
        callback.onCallback(null, (result as Result2.Failure).value)
    }

    override fun invoke() {
        reportFailure()
    }
}
