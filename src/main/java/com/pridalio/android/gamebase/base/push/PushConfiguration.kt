package com.pridalio.android.gamebase.base.push

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import org.json.JSONObject
import java.util.Locale

/**
 * What the user agreed to receive: push at all, advertising push, and advertising push at night,
 * plus the language of the push texts (null for the SDK's display language).
 */
class PushConfiguration private constructor(builder: Builder) : ValueObject() {

    @JvmField
    val pushEnabled: Boolean = builder.pushEnabled

    @JvmField
    val adAgreement: Boolean = builder.adAgreement

    @JvmField
    val adAgreementNight: Boolean = builder.adAgreementNight

    @JvmField
    val displayLanguageCode: String? = builder.displayLanguageCode

    /**
     * Whether registering asks the user for the notification permission where the OS needs one.
     */
    @JvmField
    val requestNotificationPermission: Boolean = builder.requestNotificationPermission

    override fun toString(): String = toJsonString()

    class Builder internal constructor(
        internal var pushEnabled: Boolean = true,
        internal var adAgreement: Boolean = false,
        internal var adAgreementNight: Boolean = false
    ) {
        internal var displayLanguageCode: String? = null
        internal var requestNotificationPermission: Boolean = true

        fun enablePush(enable: Boolean): Builder = apply { pushEnabled = enable }

        fun enableAdAgreement(enable: Boolean): Builder = apply { adAgreement = enable }

        fun enableAdAgreementNight(enable: Boolean): Builder = apply { adAgreementNight = enable }

        fun setDisplayLanguageCode(languageCode: String?): Builder = apply { displayLanguageCode = languageCode }

        fun build(): PushConfiguration = PushConfiguration(this)
    }

    companion object {
        /**
         * Push on, advertising push off, until the builder says otherwise.
         */
        @JvmStatic
        fun newBuilder(): Builder = Builder()

        @JvmStatic
        fun newBuilder(pushEnabled: Boolean, adAgreement: Boolean, adAgreementNight: Boolean): Builder =
            Builder(pushEnabled, adAgreement, adAgreementNight)

        /**
         * Reads the terms result's "agreePush": the kinds of push agreed to, comma separated, from
         * "push", "ad" and "night" (case ignored; "ad_night" and "adnight" count as "night").
         * Null when the container holds no "agreePush".
         */
        @JvmStatic
        fun from(container: GamebaseDataContainer?): PushConfiguration? {
            val data = container?.data ?: return null
            val agreePush = try {
                val json = JSONObject(data)
                if (!json.has("agreePush") || json.isNull("agreePush")) return null
                json.getString("agreePush")
            } catch (e: Exception) {
                return null
            }
            val kinds = agreePush.split(',')
                .map { it.trim().lowercase(Locale.ROOT) }
                .filter { it.isNotEmpty() }
                .toSet()
            return Builder(
                pushEnabled = "push" in kinds,
                adAgreement = "ad" in kinds,
                adAgreementNight = "night" in kinds || "ad_night" in kinds || "adnight" in kinds
            ).build()
        }
    }
}
