/*
 * Converts the result of a websocket request for products by market item id into a Result2 and
 * resumes the waiting coroutine with it. onResult logs the raw response, then checks three cases
 * in order: a reported exception, a null response and an unsuccessful response. Each of these ends
 * in a Result2 failure, and only a successful response is parsed. The continuation is always
 * resumed with Result.success, so failures reach the caller as values, not thrown exceptions.
 */
package com.pridalio.android.gamebase.purchase

import request.ProductListByMarketIdRequestParams
import auth.session.AuthSession
import com.pridalio.android.gamebase.ErrorPredicates
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.resource.Result2
import com.pridalio.android.gamebase.websocket2.RequestCallback
import com.pridalio.android.gamebase.websocket2.WebSocketResponse
import errors2.PurchaseErrors
import kotlin.Result
import kotlin.coroutines.Continuation

class ProductListByMarketIdCallback(
    private val marketItemId: String,
    private val continuation: Continuation<Result2<*, *>>,
    private val params: ProductListByMarketIdRequestParams
) : RequestCallback {

    override fun onResult(
        session: AuthSession,
        webSocketResponse: WebSocketResponse?,
        exception: GamebaseException?
    ) {
        Logger.v(
            "GamebasePurchase",
            "getProductsWithMarketItemIdRequest($marketItemId) : $webSocketResponse"
        )

        // This check comes first, so a reported error wins even when a response object arrived
        // with it.
        if (ErrorPredicates.isFailure(exception)) {
            continuation.resumeWith(Result.success(Result2.failure(exception)))
            return
        }

        if (webSocketResponse == null) {
            continuation.resumeWith(Result.success(Result2.failure(PurchaseErrors.webSocketNullError)))
            return
        }

        if (!webSocketResponse.isSuccessful) {
            continuation.resumeWith(
                Result.success(
                    Result2.failure(
                        webSocketResponse.createException(
                            GamebasePurchase::class.java.name,
                            params.requestName
                        )
                    )
                )
            )
            return
        }

        // A null parse result gives a success holding a null list, not a failure or an empty list.
        val response = GamebasePurchase.GamebaseProductListResponse.from(webSocketResponse.toString())
        continuation.resumeWith(Result.success(Result2.success(response?.products)))
    }
}
