/*
 * Creates one GBTokenManagerByPreferences per provider and returns that same instance from every
 * getTokenManager call.
 */
package com.pridalio.android.gamebase.auth.strategy

import tokenmanager.GBTokenManager
import tokenmanager.GBTokenManagerFactory

internal class TokenManagerProvider : GBTokenManagerFactory {
    private val manager: GBTokenManager

    init {
        manager = GBTokenManagerByPreferences()
    }

    override fun getTokenManager(): GBTokenManager {
        return manager
    }
}
