package app.analytics

import app.util.encodeUrl
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.contact.ContactConfiguration

/**
 * Builds the query of the customer service page and decides when the page gets a short-term
 * ticket that identifies the logged-in user.
 */
internal object ContactUrlHelper {

    /** The CS type of a service page that the game runs itself; it gets no ticket. */
    private const val CS_TYPE_CUSTOM = "CUSTOM"

    /**
     * A ticket is issued only for a service page run by the platform (any CS type but CUSTOM),
     * and only for a logged-in user: user id and access token both present.
     */
    fun canRequestContactUrl(csType: String?, userId: String?, accessToken: String?): Boolean {
        if (csType.isNullOrEmpty() || csType.equals(CS_TYPE_CUSTOM, ignoreCase = true)) {
            return false
        }
        return !userId.isNullOrEmpty() && !accessToken.isNullOrEmpty()
    }

    /**
     * The device and app parameters of the page, each URL-encoded; storeCode is left out when
     * unknown and extraData is sent as one JSON string when it has entries.
     */
    fun buildContactParams(
        csType: String?,
        info: GamebaseSystemInfo,
        configuration: ContactConfiguration?
    ): MutableMap<String, String> {
        val params = HashMap<String, String>()
        info.storeCode?.let { params["storeCode"] = it.encodeUrl() }
        params["clientVersion"] = info.appVersion.toString().encodeUrl()
        params["sdkVersion"] = info.sdkVersion.encodeUrl()
        params["deviceModel"] = info.deviceModel.toString().encodeUrl()
        params["osVersion"] = info.osVersion.encodeUrl()
        params["deviceCountryCode"] = info.countryCodeOfDevice.encodeUrl()
        params["usimCountryCode"] = info.countryCodeOfUSIM.encodeUrl()
        params["osCode"] = info.osCodeForGamebaseServer.encodeUrl()
        params["displayLanguage"] = info.displayLanguageCode.encodeUrl()
        if (!csType.isNullOrEmpty()) {
            params["csType"] = csType.encodeUrl()
        }
        val extraData = configuration?.extraData
        if (!extraData.isNullOrEmpty()) {
            params["extraData"] = JsonUtil.toJson(extraData).encodeUrl()
        }
        return params
    }
}
