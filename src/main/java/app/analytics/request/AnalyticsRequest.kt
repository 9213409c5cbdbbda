package app.analytics.request

import app.analytics.SdkVersion
import app.analytics.Timeouts
import com.pridalio.android.gamebase.websocket2.ApiRequest

/**
 * A gateway request of the analytics product for the user in [baseInfo]: the user id goes in as a
 * parameter and the app facts as payload, next to what each request adds.
 */
open class AnalyticsRequest(apiId: String, baseInfo: BaseInfo) : ApiRequest(
    "analytics",
    apiId,
    baseInfo.serverApiVersion ?: "",
    baseInfo.appId ?: "",
    baseInfo.accessToken,
    (Timeouts.TIMEOUT_MS / 1000L).toInt()
) {
    init {
        baseInfo.userId?.let { addParameter("userId", it) }
        baseInfo.appVersion?.let { addPayload("clientVersion", it) }
        baseInfo.idpName?.let { addPayload("idPCode", it) }
        baseInfo.idpId?.let { addPayload("idPId", it) }
        addPayload("sdkVersion", SdkVersion.VERSION_NAME)
    }
}
