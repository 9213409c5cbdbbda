package app.auth.request

import com.pridalio.android.gamebase.auth.request.b_2

class CancelTemporaryWithdrawalRequest(
    userId: String,
    accessToken: String,
    serverApiVersion: String,
    appId: String,
) : b_2("cancelTemporaryWithdrawal", accessToken, serverApiVersion, appId) {
    /**
     * Only userId is added; the access token goes only to the base constructor.
     */
    init {
        d("userId", userId)
    }
}
