/*
 * Delivers a subscription-status list and an exception, each possibly null, to their callback when
 * invoked, so the report can be scheduled as a () -> Unit; the same mutable list object is passed
 * on.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus

internal class RequestSubscriptionsStatusReportSubscriptionsStatus(
    private val callback: GamebaseDataCallback<MutableList<PurchasableSubscriptionStatus>?>,
    private val data: MutableList<PurchasableSubscriptionStatus>?,
    private val exception: GamebaseException?
) : () -> Unit {
    fun reportSubscriptionsStatus() {
        callback.onCallback(data, exception)
    }

    override fun invoke() {
        reportSubscriptionsStatus()
    }
}
