/*
 * Builds the purchase API's getProductListByMarketItemId gateway request. The API version, app id
 * and access token are read when the object is constructed, not when it is sent.
 */
package request

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket2.ApiRequest

/**
 * Gateway request for the server's products mapped to one store item id.
 */
class ProductListByMarketIdRequestParams(
    marketItemId: String
) : ApiRequest(
    PurchaseApi.API_CLASS,
    PurchaseApi.GET_PRODUCT_LIST_BY_MARKET_ITEM_ID,
    GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId,
    Gamebase.getAccessToken(),
    PurchaseApi.TIMEOUT
) {
    val requestName: String get() = apiId

    init {
        // The store item id is the only parameter, sent under the key marketItemId.
        addParameter("marketItemId", marketItemId)
    }
}
