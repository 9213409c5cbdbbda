/*
 * Defers a server-failure report. When invoked, it calls the stored callback with no product list
 * and the stored exception, so the report can be handed off and run later.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem

class PurchasableServerNotifier(
    private val callback: GamebaseDataCallback<List<PurchasableItem>?>,
    private val gbServerException: GamebaseException
) : () -> Unit {
    override fun invoke() {
        notifyCallback()
    }

    private fun notifyCallback() {
        callback.onCallback(null, gbServerException)
    }
}
