package com.pridalio.android.gamebase.auth.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A temporary withdrawal: the time (epoch ms) until which it can still be cancelled.
 */
data class TemporaryWithdrawalInfo(
    val gracePeriodDate: Long = 0
) : ValueObject() {
    override fun toString(): String = toJsonString()
}
