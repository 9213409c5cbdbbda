package app.analytics.request

/**
 * The app and signed-in user that analytics requests are sent for. The user fields are filled in
 * when an auth token arrives.
 */
class BaseInfo(
    val appId: String?,
    val appVersion: String?,
    val serverApiVersion: String?
) {
    var userId: String? = null
    var accessToken: String? = null
    var idpName: String? = null
    var idpId: String? = null
}
