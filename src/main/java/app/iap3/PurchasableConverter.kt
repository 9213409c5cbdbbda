/*
 * Converts store-library product, purchase and subscription-status objects into the purchase SDK's
 * Purchasable models, and turns a failed IapResult into an SDK exception. The object holds no
 * state: each public method builds a new model in an apply block and copies fields across one to
 * one. Two private helpers handle the values that need normalising. parseItemSeq turns the string
 * sequence into a Long, and parseGamebaseProductId reads a product id from the JSON payload extra.
 * Neither helper throws; each falls back to -1 or null instead.
 */
package app.iap3

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import iap.core.IapResult
import iap.core.IapProduct
import iap.core.IapPurchase
import iap.core.SubscriptionStatus
import org.json.JSONObject

object PurchasableConverter {

    // -------------------------------------------------------------------------
    //  PurchasableItem
    // -------------------------------------------------------------------------

    fun toPurchasableItem(product: IapProduct): PurchasableItem =
            PurchasableItem().apply {
                // Only listing fields are set here; price, currency and localized price are not,
                // and toPurchasableItemWithDetails is the converter that fills them.
                marketItemId     = product.productId
                // A sequence of "123" becomes 123, while a non-numeric one becomes -1.
                itemSeq          = parseItemSeq(product.productSeq)
                productType      = product.productType
                itemName         = product.productName
                localizedDescription = product.productDescription
                isActive         = product.isProductActivated
            }

    fun toPurchasableItemWithDetails(product: IapProduct): PurchasableItem =
            PurchasableItem().apply {
                itemSeq             = parseItemSeq(product.productSeq)
                price               = product.price
                currency            = product.priceCurrencyCode
                itemName            = product.productName
                marketItemId        = product.productId
                productType         = product.productType
                isActive            = product.isProductActivated
                localizedPrice      = product.localizedPrice
                // localizedTitle takes productName, so it and itemName always hold the same
                // string.
                localizedTitle      = product.productName
                localizedDescription = product.productDescription
            }

    // -------------------------------------------------------------------------
    //  PurchasableReceipt
    // -------------------------------------------------------------------------

    fun toPurchasableReceipt(purchase: IapPurchase): PurchasableReceipt =
            PurchasableReceipt().apply {
                itemSeq         = parseItemSeq(purchase.productSeq)
                marketItemId    = purchase.productId
                // The product id comes from the JSON kept under the purchase's gamebasePayload
                // extra; a missing, empty or malformed extra yields null rather than an error.
                gamebaseProductId = parseGamebaseProductId(purchase.getExtra("gamebasePayload"))
                price           = purchase.price
                currency        = purchase.currency
                paymentSeq      = purchase.paymentSeq
                // purchaseToken is filled from the purchase's accessToken.
                purchaseToken   = purchase.accessToken
                productType     = purchase.productType
                paymentId       = purchase.paymentId
                originalPaymentId = purchase.originalPaymentId
                payload         = purchase.developerPayload
                purchaseTime    = purchase.purchaseTime
                expiryTime      = purchase.expiryTime
                userId          = purchase.userId
                purchaseType    = purchase.purchaseType
                storeCode       = purchase.storeCode
            }

    // -------------------------------------------------------------------------
    //  PurchasableSubscriptionStatus
    // -------------------------------------------------------------------------

    fun toSubscriptionStatus(status: SubscriptionStatus): PurchasableSubscriptionStatus =
            PurchasableSubscriptionStatus().apply {
                this.storeCode             = status.storeCode
                this.paymentId             = status.paymentId
                this.originalPaymentId     = status.originalPaymentId
                this.paymentSeq            = status.paymentSequence
                this.marketItemId          = status.productId
                // As in the other converters, a non-numeric productSequence becomes -1 instead of
                // throwing.
                this.itemSeq               = parseItemSeq(status.productSequence)
                this.productType           = status.productType
                this.userId                = status.userId
                this.price                 = status.price
                this.currency              = status.priceCurrencyCode
                this.purchaseToken         = status.accessToken
                this.purchaseType          = status.purchaseType
                this.purchaseTime          = status.purchaseTime
                this.expiryTime            = status.expiryTime
                this.payload               = status.developerPayload
                this.statusCode            = status.statusCode
                this.statusDescription     = status.statusDescription
                this.gamebaseProductId     = parseGamebaseProductId(
                        status.getExtra("gamebasePayload")
                )
            }

    // -------------------------------------------------------------------------
    //  IapResult → GamebaseException
    // -------------------------------------------------------------------------

    /**
    * [IapResult]를 [GamebaseException]으로 변환한다.
    */
    fun toGamebaseException(result: IapResult, domain: String): GamebaseException =
            GamebaseError.newError(domain, mapIapCodeToGamebaseCode(result.code),
                    GamebaseException("CynoVioIap", result.code, result.message, result.cause))

    /**
     * Maps the library's result code to the outer error code: 1 gives 4002, 10 gives 4008, 106
     * gives 4007, and any other code, 0 included, gives 4201. toGamebaseException keeps the
     * original code and message in the wrapped cause.
     */
    private fun mapIapCodeToGamebaseCode(iapCode: Int): Int =
            when (iapCode) {
                1 -> 4002
                10 -> 4008
                106 -> 4007
                else -> 4201
            }

    // -------------------------------------------------------------------------
    //  내부 헬퍼
    // -------------------------------------------------------------------------

    private fun parseGamebaseProductId(json: String?): String? {
        // Both null and "" return here, before any JSONObject is built.
        if (json.isNullOrEmpty()) return null
        return try {
            // optString with a null fallback returns null when the key is absent, so a valid
            // payload without gamebaseProductId still yields null.
            JSONObject(json).optString("gamebaseProductId", null)
        } catch (e: Exception) {
            // Input such as "{" makes JSONObject throw; the exception is swallowed so a bad
            // payload never stops the rest of the receipt from being converted.
            null
        }
    }

    /**
     * toLongOrNull rejects blanks, letters and out-of-range numbers alike: "42" gives 42, while
     * "", "x1" or "99999999999999999999" all give -1.
     */
    private fun parseItemSeq(productSeq: String): Long =
            productSeq.toLongOrNull() ?: -1L
}
