package com.pridalio.android.gamebase.base.push.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A push token as the push server holds it: push type, token, user id, country, time zone, when it
 * was registered, language and the agreements.
 */
data class GamebasePushTokenInfo(
    @JvmField val pushType: String?,
    @JvmField val token: String?,
    @JvmField val userId: String?,
    @JvmField val deviceCountryCode: String?,
    @JvmField val timezone: String?,
    @JvmField val registeredDateTime: String?,
    @JvmField val languageCode: String?,
    @JvmField val agreement: GamebasePushAgreement?
) : ValueObject() {
    override fun toString(): String = toJsonString()
}
