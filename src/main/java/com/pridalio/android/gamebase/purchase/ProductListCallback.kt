/*
 * Resumes a coroutine with a Pair of product list and error, built from a websocket product-list
 * response. The request type decides which products are returned. Three failure cases give a null
 * list plus the error: a reported exception, a null response or an unsuccessful response. On
 * success the response is parsed. Every path resumes with Result.success, so errors never reach
 * the caller as thrown exceptions.
 */
package com.pridalio.android.gamebase.purchase

import request.ProductListRequestParams
import auth.session.AuthSession
import com.pridalio.android.gamebase.ErrorPredicates
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.websocket2.RequestCallback
import com.pridalio.android.gamebase.websocket2.WebSocketResponse
import errors2.PurchaseErrors
import kotlin.Pair
import kotlin.Result
import kotlin.coroutines.Continuation

class ProductListCallback(
    private val type: GamebasePurchase.RequestItemType,
    private val continuation: Continuation<Pair<List<*>?, GamebaseException?>>,
    private val params: ProductListRequestParams
) : RequestCallback {

    override fun onResult(
        session: AuthSession,
        webSocketResponse: WebSocketResponse?,
        exception: GamebaseException?
    ) {
        Logger.v("GamebasePurchase", "getGamebaseProducts($type) : $webSocketResponse")

        // This check comes first, so a reported error wins over any response that came with it.
        if (ErrorPredicates.isFailure(exception)) {
            continuation.resumeWith(Result.success(Pair(null, exception)))
            return
        }

        if (webSocketResponse == null) {
            continuation.resumeWith(Result.success(Pair(null, PurchaseErrors.webSocketNullError)))
            return
        }

        if (!webSocketResponse.isSuccessful) {
            continuation.resumeWith(
                Result.success(
                    Pair(
                        null,
                        webSocketResponse.createException(
                            GamebasePurchase::class.java.name,
                            params.requestName
                        )
                    )
                )
            )
            return
        }

        val response = GamebasePurchase.GamebaseProductListResponse.from(webSocketResponse.toString())
        // ALL also returns the products the server marked invalid, after the valid ones
        val products = when (type) {
            GamebasePurchase.RequestItemType.ONLY_VALID -> {
                // A missing response or missing list becomes an empty list, so the success path
                // never yields a null list.
                response?.products ?: emptyList()
            }
            GamebasePurchase.RequestItemType.ALL -> {
                val validProducts = response?.products ?: emptyList()
                val invalidProducts = response?.invalidProducts ?: emptyList()
                // For example, two valid products and one invalid product give a list of three,
                // with the invalid one last.
                validProducts + invalidProducts
            }
        }

        // At this point, exception is whatever onResult received that ErrorPredicates.isFailure
        // did not count as a failure, possibly null.
        continuation.resumeWith(Result.success(Pair(products, exception)))
    }
}
