/*
 * Defers a success report. When invoked, it calls the stored callback with the product list and no
 * error, so delivery can run later.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.purchase.PurchasableItem

class PurchasableResultNotifier(
    private val callback: GamebaseDataCallback<List<PurchasableItem>?>,
    private val resultProducts: List<PurchasableItem>
) : () -> Unit {
    override fun invoke() {
        notifyCallback()
    }

    private fun notifyCallback() {
        callback.onCallback(resultProducts, null)
    }
}
