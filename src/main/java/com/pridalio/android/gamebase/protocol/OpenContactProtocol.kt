/*
 * Handles a custom scheme string intercepted from a WebView by reading its query parameters for
 * display type, fallback URL, user id, user name, purpose and expiry. It then issues a short-term
 * ticket on a coroutine, asks the contact module for a contact URL with that ticket, and opens the
 * URL in the same WebView, a separate web view or the browser. Most failure paths open a fallback
 * instead: the query's fallbackUrl first, then the launching CS URL. The only instance state is
 * requiredLoginForTicket, which round-trips through a Parcel inside a Bundle.
 */
package com.pridalio.android.gamebase.protocol

import android.app.Activity
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import app.auth.request.ExpiresInUtils
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.ErrorPredicates
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.issueWithAltInfo
import com.pridalio.android.gamebase.issueWithInfo
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermTicketInfoForContact
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.resource.CoroutineLauncher
import com.pridalio.android.gamebase.reportEvent
import com.pridalio.android.gamebase.util.UrlEncoding
import com.pridalio.android.gamebase.webprotocol.WebProtocols
import java.net.URI
import org.json.JSONObject

/**
 * When requiredLoginForTicket is true, a logged-in user is required and tickets come from
 * issueWithInfo. When it is false, the login check is skipped and issueWithAltInfo is used.
 */
class OpenContactProtocol(
    private val requiredLoginForTicket: Boolean = true,
): WebProtocols {
    /**
     * Returns true on every path, so the caller always treats the scheme as handled. The URL is
     * opened asynchronously after this method has already returned.
     */
    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, scheme: String?): Boolean {
        if (activity == null || view == null) {
            Logger.w(TAG, "'activity' or 'view' is empty.")
            reportEvent(category = FUNC_SHOULD_HANDLE_CUSTOM_SCHEME, message = "'activity' or 'view' is empty.")
            // Without an activity and a view there is nothing to dispatch into, so this path only
            // reports and does not fall back.
            return true
        }

        if (scheme.isNullOrEmpty()) {
            Logger.w(TAG, "'scheme' or 'defaultCsUrl' is empty.")
            reportEvent(category = FUNC_SHOULD_HANDLE_CUSTOM_SCHEME, message = "'scheme' or 'defaultCsUrl' is empty.")
            openWithFallback(functionName = FUNC_SHOULD_HANDLE_CUSTOM_SCHEME, activity, view, null, null)
            return true
        }

        // Common data for report.
        val data = JSONObject().put("scheme", scheme)

        // type
        var fallbackType: OpenContactSchemeType = getQueryParam(scheme, KEY_TYPE)?.let {
            // Enum valueOf matches constant names exactly and case-sensitively. For example,
            // "showwebview" maps to a constant, while "ShowWebView" or a missing value ends up as
            // loadurl.
            try {
                return@let OpenContactSchemeType.valueOf(it)
            } catch (ex: Exception) {
                return@let null
            }
        }?: OpenContactSchemeType.loadurl

        // fallbackUrl
        var fallbackUrl: String? = getQueryParam(scheme, KEY_FALLBACK_URL)?.let { UrlEncoding.decode(it) }

        // requiredLoginForTicket
        if (requiredLoginForTicket) {
            // The login check runs before the userId parameter is read, so a userId supplied in
            // the query cannot stand in for a missing login.
            if (Gamebase.getUserID().isNullOrEmpty()) {
                Logger.w(TAG, "'requiredLoginForTicket' is 'true', but not logged in.")
                reportEvent(
                    category = FUNC_SHOULD_HANDLE_CUSTOM_SCHEME,
                    message = "'requiredLoginForTicket' is 'true', but not logged in.",
                    extra = data
                )
                openWithFallback(functionName = FUNC_SHOULD_HANDLE_CUSTOM_SCHEME, activity, view, fallbackType, fallbackUrl)
                return true
            }
        }

        // purpose
        var purpose = getQueryParam(scheme, KEY_PURPOSE)?: "openContact"

        // userId
        var userId = getQueryParam(scheme, KEY_USER_ID)?: Gamebase.getUserID()
        // A query userId takes precedence over the current user. A present but empty value such as
        // "userId=" is not null, so it is not replaced, and it fails here.
        if (userId.isNullOrEmpty()) {
            Logger.w(TAG, "'userId' is empty.")
            reportEvent(
                category = FUNC_SHOULD_HANDLE_CUSTOM_SCHEME,
                message = "'userId' is empty.",
                extra = data
            )
            openWithFallback(functionName = FUNC_SHOULD_HANDLE_CUSTOM_SCHEME, activity, view, fallbackType, fallbackUrl)
            return true
        }

        // userName
        var userName: String? = getQueryParam(scheme, KEY_USER_NAME)?.let { UrlEncoding.decode(it) }

        // expiresIn
        var _expiresIn: Int = 0
        try {
            // A missing value gives 10. A non-numeric value such as "abc" throws
            // NumberFormatException and also gives 10. The result is then passed through
            // clampExpiresIn.
            _expiresIn = getQueryParam(scheme, KEY_EXPIRES_IN)?.toInt() ?: 10
        } catch (ex: Exception) {
            _expiresIn = 10
        }
        val expiresIn = ExpiresInUtils.clampExpiresIn(expiresIn = _expiresIn)

        // issue short term ticket.
        val req = ShortTermsTicketRequestInfo(userId = userId, purpose = purpose, expiresIn = expiresIn)
        // Ticket issuing and the URL request run off the calling thread. Each path that opens
        // something goes through dispatchScheme, which posts to the UI thread.
        CoroutineLauncher.launchNamed(FUNC_SHOULD_HANDLE_CUSTOM_SCHEME) {
            val (ticket, ticketError) = if (requiredLoginForTicket) {
                issueWithInfo(GamebaseWebSocket.getInstance(), req)
            } else {
                issueWithAltInfo(GamebaseWebSocket.getInstance(), req)
            }

            // Issuing counts as failed on either an error or an empty ticket. Both cases open the
            // fallback.
            if (ErrorPredicates.isFailure(ticketError) || ticket.isNullOrEmpty()) {
                Logger.w(TAG, "Failed to issue short-term-ticket from $TAG.")
                reportEvent(
                    category = "$FUNC_SHOULD_HANDLE_CUSTOM_SCHEME.suspendIssueShortTermTicket",
                    message = "Failed to issue short-term-ticket from $TAG.",
                    cause = ticketError,
                    extra = data
                )
                openWithFallback(functionName = FUNC_SHOULD_HANDLE_CUSTOM_SCHEME, activity, view, fallbackType, fallbackUrl)
                return@launchNamed
            }

            val shortTermTicket = ShortTermTicketInfoForContact(ticket = ticket, purpose = purpose, userId = userId)
            // The user name, already URL-decoded, is set only when the query supplied one.
            // Otherwise the builder's default is used.
            val configuration = ContactConfiguration.newBuilder().apply {
                userName?.let {
                    setUserName(it)
                }
            }.build()

            val contact = GamebaseCore.getInstance().contact
            // This path logs and reports, then returns without opening any URL.
            if (contact == null) {
                Logger.w(TAG, "GamebaseCore.contact is null. Gamebase is not initialized().")
                reportEvent(
                    category = "$FUNC_SHOULD_HANDLE_CUSTOM_SCHEME.suspendIssueShortTermTicket",
                    message = "GamebaseCore.contact is null. Gamebase is not initialized().",
                    cause = ticketError,
                    extra = data
                )
                return@launchNamed
            }

            // On success the contact URL is opened with the type parsed from the query. On an
            // error or an empty URL the fallback is opened with that same type.
            contact.requestContactURLWithTicket(configuration, shortTermTicket) { url, requestUrlError ->
                if (ErrorPredicates.isFailure(requestUrlError) || url.isNullOrEmpty()) {
                    Logger.w(TAG, "Failed to requestContactUrl from $TAG.")
                    reportEvent(
                        category = "$FUNC_SHOULD_HANDLE_CUSTOM_SCHEME.requestContactURL",
                        message = "Failed to requestContactUrl from $TAG.",
                        cause = requestUrlError,
                        extra = data
                    )
                    openWithFallback(functionName = FUNC_SHOULD_HANDLE_CUSTOM_SCHEME, activity, view, fallbackType, fallbackUrl)
                    return@requestContactURLWithTicket
                }

                dispatchScheme(activity, view, fallbackType, url)
            }
        }

        return true
    }

    /**
     * Only requiredLoginForTicket is written, inside a Bundle under KEY_REQUIRED_LOGIN_FOR_TICKET.
     * ParcelCreator reads that same key back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBundle(Bundle().also {
            it.putBoolean(KEY_REQUIRED_LOGIN_FOR_TICKET, requiredLoginForTicket)
        })
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val MODULE_NAME = "gamebase"
        private const val TAG = "OpenContactProtocol"
        const val SCHEME = "opencontact"

        const val KEY_TYPE = "type"
        const val KEY_FALLBACK_URL = "fallbackUrl"
        const val KEY_USER_ID = "userId"
        const val KEY_USER_NAME = "userName"
        const val KEY_PURPOSE = "purpose"
        const val KEY_EXPIRES_IN = "expiresIn"
        private const val KEY_REQUIRED_LOGIN_FOR_TICKET = "required_login_for_ticket"

        private const val FUNC_SHOULD_HANDLE_CUSTOM_SCHEME = "$TAG.shouldHandleCustomScheme"

        @JvmField
        val CREATOR = ParcelCreator()

        /**
         * Reads the raw query, so values stay percent-encoded; only fallbackUrl and userName are
         * decoded by the callers. Segments without "=" are skipped and the first matching key
         * wins. For example, "a=1&flag&a=2" gives "1" for key "a". With "k=b=c", the value is "b".
         * A string that URI cannot parse throws URISyntaxException, which is not caught here.
         */
        private fun getQueryParam(scheme: String, key: String): String? {
            val uri = URI(scheme)
            return uri.rawQuery?.split("&")
                ?.filter { it.contains("=") }
                ?.map { it.split("=").let { it[0] to it[1] } }
                ?.firstOrNull { it.first == key }
                ?.second
        }

        /**
         * Every branch posts to the UI thread because callers reach here from the coroutine and
         * from the contact callback. The when covers all three types without an else branch.
         */
        private fun dispatchScheme(activity: Activity, view: WebView, type: OpenContactSchemeType, url: String) {
            when(type) {
                OpenContactSchemeType.loadurl -> {
                    activity.runOnUiThread {
                        view.loadUrl(url)
                    }
                }
                OpenContactSchemeType.showwebview -> {
                    activity.runOnUiThread {
                        Gamebase.WebView.showWebView(activity, url)
                    }
                }
                OpenContactSchemeType.openbrowser -> {
                    activity.runOnUiThread {
                        Gamebase.WebView.openWebBrowser(activity, url)
                    }
                }
            }
        }

        /**
         * A null type defaults to loadurl. A non-empty fallbackUrl wins over the launching CS URL.
         * If both are empty, nothing is opened and only a report is made under the caller's
         * functionName.
         */
        private fun openWithFallback(functionName: String, activity: Activity, view: WebView, type: OpenContactSchemeType?, fallbackUrl: String?) {
            var type = type
            if (type == null) {
                type = OpenContactSchemeType.loadurl
            }

            val csUrl = Gamebase.Launching.getLaunchingInformations().getCsUrl()
            if (!fallbackUrl.isNullOrEmpty()) {
                dispatchScheme(activity, view, type, fallbackUrl)
                return
            }

            if (!csUrl.isNullOrEmpty()) {
                dispatchScheme(activity, view, type, csUrl)
                return
            }

            Logger.w(TAG, "'fallbackUrl' and 'launchingInfo.csUrl' is empty.")
            reportEvent(
                category = functionName,
                message = "'fallbackUrl' and 'launchingInfo.csUrl' is empty."
            )
        }
    }

    class ParcelCreator: Parcelable.Creator<OpenContactProtocol> {
        override fun createFromParcel(source: Parcel): OpenContactProtocol {
            val data = source.readBundle(OpenContactProtocol::class.java.classLoader)
            // getBoolean returns false when the key is absent. required is therefore null only
            // when no Bundle was read, and that case uses the constructor default of true.
            val required = data?.getBoolean(KEY_REQUIRED_LOGIN_FOR_TICKET)
            return if (required != null) {
                OpenContactProtocol(required)
            } else {
                OpenContactProtocol()
            }
        }

        /**
         * Returns an array of nulls of the requested size, as Parcelable.Creator expects.
         */
        override fun newArray(size: Int): Array<out OpenContactProtocol?> {
            return arrayOfNulls(size)
        }
    }
}
