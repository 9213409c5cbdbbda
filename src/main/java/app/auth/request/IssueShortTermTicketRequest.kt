/*
 * Gateway request for issueShortTermTicket. It reads the current access token, server API version
 * and app ID from shared singletons at construction time, then copies userId, purpose and a
 * clamped expiresIn from the request info.
 */
package app.auth.request

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo

/**
 * 短期票据发行请求类
 * @param shortTermsTicketRequestInfo : 短期票据请求信息
 */
class IssueShortTermTicketRequest(shortTermsTicketRequestInfo: ShortTermsTicketRequestInfo) : GatewayRequest(
    "issueShortTermTicket",
    Gamebase.getAccessToken(),
    GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId
) {
    init {
        addParameter("userId", shortTermsTicketRequestInfo.userId)
        addParameter("purpose", shortTermsTicketRequestInfo.purpose)
        // expiresIn is clamped to 1..300, so 0 is sent as 1 and 1000 as 300.
        addParameter("expiresIn", ExpiresInUtils.clampExpiresIn(shortTermsTicketRequestInfo.expiresIn))
    }
}
