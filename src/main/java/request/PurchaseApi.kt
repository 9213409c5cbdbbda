package request

/**
 * Names of the gateway's purchase product API that the request params use.
 */
internal object PurchaseApi {
    const val API_CLASS: String = "purchase"
    const val GET_PRODUCT: String = "getProduct"
    const val GET_PRODUCT_LIST: String = "getProductList"
    const val GET_PRODUCT_LIST_BY_MARKET_ITEM_ID: String = "getProductListByMarketItemId"
    const val TIMEOUT: Int = 5
}
