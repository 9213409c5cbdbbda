/*
 * Suspends until the purchase object has fetched products of the requested item type from the
 * server through the web socket, then returns its nullable list and nullable exception pair
 * unchanged.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseException

suspend fun itemListPurchasableGbServerJob(
    purchase: GamebasePurchase,
    webSocket: GamebaseWebSocket,
    requestItemType: GamebasePurchase.RequestItemType
): Pair<List<GamebasePurchase.GamebaseProduct>?, GamebaseException?> {
    return purchase.requestProductsFromServerOf(webSocket, requestItemType)
}
