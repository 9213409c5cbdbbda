/*
 * Turns the callback-based purchase call into a suspending one: the coroutine waits until the
 * purchasable reports a receipt or an exception, which come back together as a pair.
 */
package com.pridalio.android.gamebase.purchase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.GamebasePurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import org.json.JSONObject
import kotlin.coroutines.suspendCoroutine

/**
 * suspendCoroutine does not react to cancellation; the wait ends only when the purchase callback
 * runs.
 */
suspend fun suspendPurchaseRequest(
    purchasable: GamebasePurchasable,
    activity: Activity,
    storeCode: String,
    itemSeq: Long,
    gamebasePayload: JSONObject
): Pair<PurchasableReceipt?, GamebaseException?> = suspendCoroutine { continuation ->
    purchasable.purchase(
        activity,
        storeCode,
        itemSeq,
        gamebasePayload,
        SuspendPurchaseResumeWithReceipt(continuation)
    )
}
