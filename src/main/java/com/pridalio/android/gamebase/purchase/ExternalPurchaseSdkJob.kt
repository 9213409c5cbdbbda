/*
 * Forwards to suspendRequestProductDetailsOf using the purchase object's own store code. A null
 * purchasable throws NullPointerException before any request is made.
 */
package com.pridalio.android.gamebase.purchase

import android.app.Activity
import com.pridalio.android.gamebase.base.purchase.GamebasePurchasable

suspend fun requestExternalPurchaseSdkItems(
    gamebasePurchase: GamebasePurchase,
    gamebasePurchasable: GamebasePurchasable?,
    activity: Activity,
    requestItemType: GamebasePurchase.RequestItemType
) = gamebasePurchase.suspendRequestProductDetailsOf(
    gamebasePurchasable!!,
    activity,
    gamebasePurchase.getStoreCode(),
    requestItemType
)
