package com.pridalio.android.gamebase

// Receives the last logged-in info during initialization and does nothing with it.
internal class InitializeResultHandler : (AuthLastLoggedInInfo) -> Unit {
    /**
     * Returns immediately and cannot throw, so it never affects initialization.
     */
    override fun invoke(info: AuthLastLoggedInInfo) {
    }
}
