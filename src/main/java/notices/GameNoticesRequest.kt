/*
 * Builds the getGameNotices request under the "launching" API class. It is sent with no access
 * token, and its parameters describe the app version, OS, store, languages and country codes taken
 * from GamebaseSystemInfo.
 */
package notices

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket2.ApiRequest

internal class GameNoticesRequest(
    categoryNames: List<String>?
) : ApiRequest(
    API_CLASS,
    API_NAME,
    GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId,
    /* accessToken = */ null,
    5
) {

    init {
        addParameter("clientVersion", GamebaseSystemInfo.getInstance().appVersion.toString())
        addParameter("osCode", GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)
        addParameter("storeCode", GamebaseSystemInfo.getInstance().storeCode.toString())
        addParameter("displayLanguage", GamebaseSystemInfo.getInstance().displayLanguageCode)
        addParameter("deviceLanguage", GamebaseSystemInfo.getInstance().deviceLanguageCode.toString())
        addParameter("deviceCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfDevice)
        addParameter("usimCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfUSIM)

        // Null means no filtering: filterCategory is false and categoryNames is not added. Any
        // non-null list, even an empty one, sets filterCategory true and sends the list. For
        // example, listOf("event") gives filterCategory true and categoryNames ["event"].
        if (categoryNames == null) {
            addParameter("filterCategory", false)
        } else {
            addParameter("filterCategory", true)
            addParameter("categoryNames", categoryNames)
        }
    }

    companion object {

        private const val API_CLASS: String = "launching"
        const val API_NAME: String = "getGameNotices"

    }

}
