/*
 * Serves as the purchase callback for suspendPurchaseRequest, turning the receipt and exception it
 * receives into the result of the suspended call.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import kotlin.coroutines.Continuation

internal class SuspendPurchaseResumeWithReceipt(
    private val continuation: Continuation<Pair<PurchasableReceipt?, GamebaseException?>>
) : (PurchasableReceipt?, GamebaseException?) -> Unit {
    fun resumeWithReceipt(receipt: PurchasableReceipt?, exception: GamebaseException?) {
        // Resumes with success even on failure; the exception is read from the pair's second
        // value.
        continuation.resumeWith(Result.success(Pair(receipt, exception)))
    }

    override fun invoke(receipt: PurchasableReceipt?, exception: GamebaseException?) {
        resumeWithReceipt(receipt, exception)
    }
}
