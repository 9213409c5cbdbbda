package com.pridalio.android.gamebase.terms.data

import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.base.push.PushConfiguration
import org.json.JSONObject

/**
 * What showTermsView hands back in its container: whether the terms UI was opened, and the push
 * choices made there (null when the container holds none).
 */
class GamebaseShowTermsViewResult(
    @JvmField val isTermsUIOpened: Boolean,
    @JvmField val pushConfiguration: PushConfiguration?
) {
    companion object {
        @JvmStatic
        @Keep
        fun from(container: GamebaseDataContainer?): GamebaseShowTermsViewResult? {
            val data = container?.data
            if (data.isNullOrEmpty()) return null

            return try {
                val json = JSONObject(data)
                val push = json.optJSONObject("pushConfiguration")?.let {
                    PushConfiguration.newBuilder(
                        it.optBoolean("pushEnabled"),
                        it.optBoolean("adAgreement"),
                        it.optBoolean("adAgreementNight")
                    ).build()
                }
                GamebaseShowTermsViewResult(json.optBoolean("isTermsUIOpened"), push)
            } catch (e: Exception) {
                null
            }
        }
    }
}
