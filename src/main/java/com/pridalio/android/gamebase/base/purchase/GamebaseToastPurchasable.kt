/*
 * Defines the contract for a purchase backend: a synchronous init with a configuration, then
 * asynchronous queries and purchases that report back through callbacks. Each callback gets a
 * result and a GamebaseException, both nullable.
 */
package com.pridalio.android.gamebase.base.purchase

import android.app.Activity
import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

/**
 * Keep stops code shrinking from removing or renaming this interface and its members.
 */
@Keep
interface GamebaseToastPurchasable {
    /**
     * Unlike the other members, init reports its outcome by returning a GamebaseException?
     * directly, not through a callback.
     */
    fun init(configuration: GamebaseToastIapConfiguration): GamebaseException?

    fun requestConsumablePurchases(
        activity: Activity?,
        queryContinuationToken: String,
        paymentConfiguration: PurchasableConfiguration,
        callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit,
    )

    /**
     * The callback receives two separate item lists, productDetails and legacyProductDetails,
     * along with the error.
     */
    fun requestProductDetails(
        activity: Activity,
        queryContinuationToken: String,
        callback: (
            productDetails: List<PurchasableItem>?,
            legacyProductDetails: List<PurchasableItem>?,
            e: GamebaseException?,
        ) -> Unit,
    )

    fun requestActivatedPurchases(
        activity: Activity,
        queryContinuationToken: String,
        paymentConfiguration: PurchasableConfiguration,
        callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit,
    )

    fun requestSubscriptionsStatus(
        activity: Activity,
        queryContinuationToken: String,
        paymentConfiguration: PurchasableConfiguration,
        callback: (List<PurchasableSubscriptionStatus>?, GamebaseException?) -> Unit,
    )

    /**
     * This overload identifies the purchase by productType, productId and orderId, and takes an
     * optional payload.
     */
    fun purchase(
        activity: Activity,
        productType: String,
        productId: String,
        orderId: String,
        purchaseMetadata: JSONObject,
        payload: String?,
        callback: (PurchasableReceipt?, GamebaseException?) -> Unit,
    )

    /**
     * This overload takes a price as a Long in place of productType, orderId and payload.
     */
    fun purchase(
        activity: Activity,
        productId: String,
        price: Long,
        purchaseMetadata: JSONObject,
        purchaseCallback: (PurchasableReceipt?, GamebaseException?) -> Unit,
    )
}
