/*
 * Defines the string keys for web view parameters: title and its colors, URLs, the auth session,
 * tokens, the auth code and error JSON.
 */
package webview.params

internal object WebViewKeys {
    const val titleKey = "title"
    const val titleBgColorKey = "titleBgColor"
    const val titleTextColorKey = "titleTextColor"
    const val urlKey = "url"
    const val serviceCallbackUrlKey = "serviceCallbackUrl"
    const val authSessionKey = "authSession"
    const val accessTokenKey = "accessToken"
    const val authCodeKey = "authCode"
    const val errorJsonStringKey = "errorJsonString"
    const val loginUrlKey = "loginUrl"
}
