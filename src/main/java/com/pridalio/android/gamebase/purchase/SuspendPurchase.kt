/*
 * Turns the callback-based purchase of GamebasePurchasable into a suspend call. The caller stays
 * suspended until the purchase callback fires, then gets the receipt and the exception it passed
 * back together as one pair.
 */
package com.pridalio.android.gamebase.purchase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.GamebasePurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The purchase callback must run exactly once. suspendCoroutine throws if it is resumed a second
 * time, and the caller never resumes if the callback is not called.
 */
internal suspend fun suspendPurchase(
    purchasable: GamebasePurchasable,
    activity: Activity,
    storeCode: String,
    item: GamebasePurchase.GamebaseProduct,
    gamebasePayload: JSONObject,
    developerPayload: String?
): Pair<PurchasableReceipt?, GamebaseException?> = suspendCoroutine { continuation ->
    purchasable.purchase(
        activity,
        storeCode,
        item,
        gamebasePayload,
        developerPayload
    ) { receipt, exception ->
        continuation.resume(Pair(receipt, exception))
    }
}
