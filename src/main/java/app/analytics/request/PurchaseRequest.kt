package app.analytics.request

import com.pridalio.android.gamebase.analytics.data.GameUserData

/**
 * Reports a completed purchase by its payment number, with the user's data when known.
 */
class PurchaseRequest(paymentSeq: String, userData: GameUserData?, baseInfo: BaseInfo) :
    AnalyticsRequest("completePurchase", baseInfo) {
    init {
        addPayload("paymentSeq", paymentSeq)
        userData?.toMap()?.let { data ->
            for ((key, value) in data) {
                addPayload(key, value)
            }
        }
    }
}
