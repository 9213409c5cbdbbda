/*
 * Turns a two-argument callback into a coroutine resume. Invoking it with not-consumed receipts
 * and an exception resumes the held continuation with both packed into one Pair.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import kotlin.Pair
import kotlin.Result
import kotlin.coroutines.Continuation

class NotConsumedDeliverer(
    private val continuation: Continuation<Pair<List<PurchasableReceipt>?, GamebaseException?>>
) : (List<PurchasableReceipt>?, GamebaseException?) -> Unit {

    override fun invoke(data: List<PurchasableReceipt>?, exception: GamebaseException?) {
        deliverResult(data, exception)
    }

    private fun deliverResult(data: List<PurchasableReceipt>?, exception: GamebaseException?) {
        // The continuation always resumes with success, so an error arrives inside the Pair
        // instead of being thrown at the suspension point.
        continuation.resumeWith(Result.success(Pair(data, exception)))
    }
}
