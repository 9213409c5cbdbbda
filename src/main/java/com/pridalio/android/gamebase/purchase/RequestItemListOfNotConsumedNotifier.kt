/*
 * Holds a not-consumed receipt list and an error captured earlier. When invoked, it passes both
 * unchanged to the callback, so delivery can be scheduled apart from fetching.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

class RequestItemListOfNotConsumedNotifier(
    private val callback: GamebaseDataCallback<List<PurchasableReceipt>?>,
    private val data: List<PurchasableReceipt>?,
    private val exception: GamebaseException?
) : () -> Unit {
    override fun invoke() {
        notifyCallback()
    }

    private fun notifyCallback() {
        callback.onCallback(data, exception)
    }
}
