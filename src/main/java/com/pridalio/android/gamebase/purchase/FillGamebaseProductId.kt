package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.reportErrorWithException
import com.pridalio.android.gamebase.resource.Result2
import purchase.PurchaseInfo

/**
 * Looks up the Gamebase product id of [item] by its market item id and fills it in, when
 * [GamebasePurchase.isAmazonWithoutIdOf] says it is needed. An empty user id is filled with the
 * current user's id first. Returns the item, or the error when the lookup failed.
 */
internal suspend fun fillGamebaseProductId(
    gamebasePurchase: GamebasePurchase,
    storeCode: String,
    item: PurchaseInfo,
    gamebaseWebSocket: GamebaseWebSocket
): Pair<PurchaseInfo?, GamebaseException?> {
    // Items that need no lookup are returned unchanged, with no error.
    if (!gamebasePurchase.isAmazonWithoutIdOf(storeCode, productId = item.gamebaseProductId)) {
        return Pair(item, null)
    }

    // A user id that is already set is kept. Nothing is filled when there is no current user.
    Gamebase.getUserID()?.let {
        if (item.userId.isNullOrEmpty()) {
            item.userId = it
        }
    }

    // Receipts are fetched by the market item id, which also serves as the id to resolve.
    val receipts = gamebasePurchase.requestReceiptsFromServerOf(gamebaseWebSocket, item.marketItemId)
    return when (val product = gamebasePurchase.resolveSingleItemOf(receipts, storeCode, productId = item.marketItemId)) {
        is Result2.Success -> {
            // This mutates the passed item in place, so the caller's object changes too.
            item.gamebaseProductId = product.data.gamebaseProductId
            Pair(item, null)
        }
        is Result2.Failure -> {
            val cause = (product.data as GamebaseException?)
            reportErrorWithException(
                operation = "List<PurchasableReceiptBase>?.toFilledIdWithException",
                message = cause?.message,
                throwable = product.data as GamebaseException?
            )
            // On failure the item is dropped and only the error is returned.
            Pair(null, product.data as GamebaseException?)
        }
    }
}
