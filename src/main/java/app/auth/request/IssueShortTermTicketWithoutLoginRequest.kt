package app.auth.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.request.b_2
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo

/**
 * 短期票据发行请求类
 * @param shortTermsTicketRequestInfo : 短期票据请求信息
 */
class IssueShortTermTicketWithoutLoginRequest(shortTermsTicketRequestInfo: ShortTermsTicketRequestInfo) :
    b_2(
        "issueShortTermTicketWithoutLogin",
        null,
        GamebaseSystemInfo.getInstance().serverApiVersion,
        GamebaseSystemInfo.getInstance().appId
    ) {
    /**
     * A null access token goes to the base; the added fields match IssueShortTermTicketRequest.
     */
    init {
        d("userId", shortTermsTicketRequestInfo.userId)
        d("purpose", shortTermsTicketRequestInfo.purpose)
        // Same 1..300 clamp, so -5 becomes 1.
        d("expiresIn", ExpiresInUtils.clampExpiresIn(shortTermsTicketRequestInfo.expiresIn))
    }
}
