/*
 * Declares the contract a store-specific purchase module implements so the SDK can set it up and
 * run store queries and purchases through it. Every request names a store code and answers through
 * a callback that takes nullable results next to a nullable GamebaseException. @Keep stops code
 * shrinking from removing or renaming the interface.
 */
package com.pridalio.android.gamebase.base.purchase

import android.app.Activity
import android.content.Intent

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.internal.GamebaseInternalPurchasableInitConfiguration
import com.pridalio.android.gamebase.purchase.GamebasePurchase

import org.json.JSONObject

@Keep
interface GamebasePurchasable {

    /**
     * Reports a setup failure as a returned GamebaseException rather than through a callback,
     * unlike the request methods below.
     */
    fun init(configuration: GamebaseInternalPurchasableInitConfiguration): GamebaseException?

    fun setDebugMode(debugMode: Boolean)

    /**
     * The id is nullable, so implementations must accept null.
     */
    fun setUserId(userId: String?)

    fun requestActivatedPurchases(
        activity: Activity,
        storeCode: String,
        configuration: PurchasableConfiguration,
        callback: (result: List<PurchasableReceipt>?, error: GamebaseException?) -> Unit
    )

    /**
     * Unlike the other requests, the activity here is nullable, so this query can run without an
     * Activity.
     */
    fun requestConsumablePurchases(
        activity: Activity?,
        storeCode: String,
        configuration: PurchasableConfiguration,
        callback: (result: List<PurchasableReceipt>?, error: GamebaseException?) -> Unit
    )

    fun requestSubscriptionsStatus(
        activity: Activity,
        storeCode: String,
        configuration: PurchasableConfiguration,
        callback: (result: List<PurchasableSubscriptionStatus>?, error: GamebaseException?) -> Unit
    )

    /**
     * In-app and subscription product details arrive as two separate lists in one callback, next
     * to the error.
     */
    fun requestProductDetails(
        activity: Activity,
        storeCode: String,
        callback: (inAppProductDetails: List<PurchasableItem>?, subsProductDetails: List<PurchasableItem>?, error: GamebaseException?) -> Unit
    )

    /**
     * This overload picks the item by a Long offer index rather than by a product object.
     */
    fun purchase(activity: Activity,
        storeCode: String,
        offerIndex: Long,
        tag: JSONObject,
        callback: (result: PurchasableReceipt?, error: GamebaseException?) -> Unit
    )

    /**
     * marketType is nullable, so implementations must handle calls without a market type.
     */
    fun purchase(
        activity: Activity,
        storeCode: String,
        product: GamebasePurchase.GamebaseProduct,
        tag: JSONObject,
        marketType: String?,
        callback: (result: PurchasableReceipt?, error: GamebaseException?) -> Unit
    )

    /**
     * Has the same parameters as Activity.onActivityResult; data may be null.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
