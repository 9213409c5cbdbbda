/*
 * Switches test mode on the core's module registry and mirrors the flag into the purchase module's
 * debug mode.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.purchase.GamebasePurchase

class TestModeToggle {

    companion object {
        @JvmStatic
        fun setTestMode(enabled: Boolean) {
            GamebaseCore.getInstance().moduleRegistry.setEnabled(enabled)
            val purchase: GamebasePurchase? = GamebaseCore.getInstance().purchase
            // With no purchase module, only the registry flag changes.
            purchase?.setDebugMode(enabled)
        }

        @JvmStatic
        fun isTestMode(): Boolean {
            // Reads only the registry flag, not the purchase module's debug state.
            return GamebaseCore.getInstance().moduleRegistry.isEnabled
        }
    }
}
