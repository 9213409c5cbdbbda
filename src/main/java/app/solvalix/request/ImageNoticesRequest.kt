/*
 * Builds the getImageNotices request for the launching API, filling its parameters from
 * GamebaseSystemInfo at construction time.
 */
package app.solvalix.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket2.ApiRequest

internal class ImageNoticesRequest(categories: List<String>?) :
    ApiRequest(
        "launching",
        METHOD_NAME,
        GamebaseSystemInfo.getInstance().getServerApiVersion(),
        GamebaseSystemInfo.getInstance().appId,
        null,
        5
    ) {
    init {
        addParameter("osCode", GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)
        addParameter("clientVersion", GamebaseSystemInfo.getInstance().appVersion.toString())
        // storeCode and deviceLanguageCode are asserted non-null, so construction throws if either
        // is missing.
        addParameter("storeCode", GamebaseSystemInfo.getInstance().storeCode!!)
        addParameter(
            "displayLanguage",
            GamebaseSystemInfo.getInstance().displayLanguageCode
        )
        addParameter("deviceLanguage", GamebaseSystemInfo.getInstance().deviceLanguageCode!!)
        addParameter(
            "deviceCountryCode",
            GamebaseSystemInfo.getInstance().countryCodeOfDevice
        )
        addParameter("usimCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfUSIM)
        // A null list turns filtering off and sends no categoryNames. Any non-null list, even an
        // empty one, turns filtering on and is sent as given.
        if (categories == null) {
            addParameter("filterCategory", false)
        } else {
            addParameter("filterCategory", true)
            addParameter("categoryNames", categories)
        }
    }

    companion object {
        const val METHOD_NAME: String = "getImageNotices"
    }
}
