package com.pridalio.android.gamebase.base.push.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The agreements a push token is registered with: push at all, advertising push, advertising push
 * at night.
 */
data class GamebasePushAgreement(
    @JvmField val pushEnabled: Boolean,
    @JvmField val adAgreement: Boolean,
    @JvmField val adAgreementNight: Boolean
) : ValueObject() {
    override fun toString(): String = toJsonString()
}
