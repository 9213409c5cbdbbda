package app.auth.request

import com.pridalio.android.gamebase.auth.request.b_2

class TemporaryWithdrawalRequest(
    userId: String,
    accessToken: String,
    serverApiVersion: String,
    appId: String,
) : b_2("temporaryWithdrawal", accessToken, serverApiVersion, appId) {
    /**
     * Only userId is added; the token is passed only to the base constructor.
     */
    init {
        d("userId", userId)
    }
}
