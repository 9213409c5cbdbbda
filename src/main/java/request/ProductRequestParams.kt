/*
 * Builds the purchase API's getProduct gateway request. The API version, app id and access token
 * are read when the object is constructed, not when it is sent.
 */
package request

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket2.ApiRequest

/**
 * Gateway request for the server's product with one gamebaseProductId.
 */
class ProductRequestParams(
    gamebaseProductId: String
) : ApiRequest(
    PurchaseApi.API_CLASS,
    PurchaseApi.GET_PRODUCT,
    GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId,
    Gamebase.getAccessToken(),
    PurchaseApi.TIMEOUT
) {
    val requestName: String get() = apiId

    init {
        // The product id is the only parameter, sent under the key gamebaseProductId.
        addParameter("gamebaseProductId", gamebaseProductId)
    }
}
