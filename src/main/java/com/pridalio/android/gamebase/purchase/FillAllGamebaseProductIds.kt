/*
 * Fills in Gamebase product ids for a whole list of purchases by running fillGamebaseProductId on
 * each one at the same time, and returns one item-or-error pair per purchase, in input order.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import purchase.PurchaseInfo

internal suspend fun List<PurchaseInfo>.toFilledIdWithException(
    gamebasePurchase: GamebasePurchase,
    storeCode: String,
    gamebaseWebSocket: GamebaseWebSocket
): List<Pair<PurchaseInfo?, GamebaseException?>> {
    // coroutineScope returns only after every async child finishes, and awaitAll keeps the list
    // order. If a lookup throws, the other lookups are cancelled and the exception reaches the
    // caller.
    return coroutineScope {
        map {
            async { fillGamebaseProductId(gamebasePurchase, storeCode, it, gamebaseWebSocket) }
        }.awaitAll()
    }
}
