/*
 * Adapts a product-details callback that reports loaded and failed items separately into a
 * coroutine resumption, choosing which items to return by the request type.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import kotlin.coroutines.Continuation

internal class SuspendIapRequestProductDetailsResumeWithProductDetails(
    private val requestType: GamebasePurchase.RequestItemType,
    private val continuation: Continuation<Pair<List<PurchasableItem>?, GamebaseException?>>
) : (List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?) -> Unit {
    fun resumeWithProductDetails(
        itemsList: List<PurchasableItem>?,
        failureItemsList: List<PurchasableItem>?,
        exception: GamebaseException?
    ) {
        // ALL also reports the items that failed to load
        val allItemsList: Collection<PurchasableItem> = when (requestType) {
            // A null itemsList becomes an empty result, so the list handed back is never null.
            GamebasePurchase.RequestItemType.ONLY_VALID -> itemsList ?: emptySet()

            // Plus keeps order and duplicates: items [a, b] with failures [c] give [a, b, c] here,
            // while ONLY_VALID gives [a, b].
            GamebasePurchase.RequestItemType.ALL -> (itemsList ?: emptySet()) + (failureItemsList ?: emptySet())
        }

        // Resumes with success even when an exception is present, so callers must check the pair's
        // second value.
        continuation.resumeWith(Result.success(Pair(allItemsList.toList(), exception)))
    }

    override fun invoke(
        itemsList: List<PurchasableItem>?,
        failureItemsList: List<PurchasableItem>?,
        exception: GamebaseException?
    ) {
        resumeWithProductDetails(itemsList, failureItemsList, exception)
    }
}
