/*
 * Handles a purchase update once a cached item list is available. Invoking it with the list copies
 * a gamebaseProductId onto the receipt, but only when exactly one item shares the receipt's market
 * item id. It then broadcasts the receipt to the registered event handlers, whether or not a match
 * was found.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage

class PurchaseUpdatedHandler(private val receipt: PurchasableReceipt) :
    (List<PurchasableItem>) -> Unit {

    override fun invoke(itemList: List<PurchasableItem>) {
        matchReceipt(itemList)
    }

    // Takes the gamebaseProductId from the single cached item with the receipt's market item id,
    // then posts the receipt as a purchaseUpdated event
    private fun matchReceipt(itemList: List<PurchasableItem>) {
        val matchedItemList = itemList.filter {
            it.marketItemId == receipt.marketItemId
        }

        // With zero or several matches, the receipt's gamebaseProductId is left unchanged and only
        // a warning is logged. Two cached items with the same marketItemId count as ambiguous, not
        // as a match.
        when (matchedItemList.size) {
            0 -> Logger.w(
                "GamebasePurchase",
                "No matched item(0) for gamebaseProductId: ${receipt.marketItemId} in cached item list."
            )
            1 -> receipt.gamebaseProductId = matchedItemList[0].gamebaseProductId
            else -> Logger.w(
                "GamebasePurchase",
                "Multiple matched items(${matchedItemList.size}) for gamebaseProductId: ${receipt.marketItemId} in cached item list."
            )
        }

        val eventMessage = GamebaseEventMessage(
            "purchaseUpdated",
            receipt.toJsonString() ?: "{}"
        )

        GamebaseEventHandlerManager.notifyAllHandlers(eventMessage)
    }
}
