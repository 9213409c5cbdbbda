/*
 * Sends the same three parameters as IssueShortTermTicketRequest, but to
 * issueShortTermTicketWithoutLogin and with a null access token. Only the server API version and
 * app ID come from the GamebaseSystemInfo singleton.
 */
package app.auth.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo

/**
 * 短期票据发行请求类
 * @param shortTermsTicketRequestInfo : 短期票据请求信息
 */
class IssueShortTermTicketWithoutLoginRequest(shortTermsTicketRequestInfo: ShortTermsTicketRequestInfo) :
    GatewayRequest(
        "issueShortTermTicketWithoutLogin",
        null,
        GamebaseSystemInfo.getInstance().serverApiVersion,
        GamebaseSystemInfo.getInstance().appId
    ) {
    init {
        addParameter("userId", shortTermsTicketRequestInfo.userId)
        addParameter("purpose", shortTermsTicketRequestInfo.purpose)
        // An out-of-range expiresIn is clamped to 1..300 rather than rejected.
        addParameter("expiresIn", ExpiresInUtils.clampExpiresIn(shortTermsTicketRequestInfo.expiresIn))
    }
}
