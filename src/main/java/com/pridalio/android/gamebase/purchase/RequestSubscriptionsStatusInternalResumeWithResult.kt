/*
 * Adapts a two-argument subscription-status callback to a coroutine: the list and the exception
 * arrive together and resume the waiting continuation as one pair.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import kotlin.coroutines.Continuation

internal class RequestSubscriptionsStatusInternalResumeWithResult(
    private val continuation: Continuation<Pair<List<PurchasableSubscriptionStatus>?, GamebaseException?>>
) : (List<PurchasableSubscriptionStatus>?, GamebaseException?) -> Unit {
    fun resumeWithResult(data: List<PurchasableSubscriptionStatus>?, exception: GamebaseException?) {
        // Always resumes with success, so an error travels inside the pair as its second value
        // instead of being thrown at the suspension point.
        continuation.resumeWith(Result.success(Pair(data, exception)))
    }

    override fun invoke(data: List<PurchasableSubscriptionStatus>?, exception: GamebaseException?) {
        resumeWithResult(data, exception)
    }
}
