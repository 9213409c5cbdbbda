/*
 * Builds customer-service contact URLs and shows them in a web view, allowing only one such view
 * at a time. Launching-info updates store csType and csUrl, which every URL request reads.
 * requestContactURL issues a short-term ticket when allowed, while requestContactURLWithTicket
 * uses one the caller gives. Both end in requestContactURLInternal, which adds the query
 * parameters and hands the URL back on the UI thread. openContact waits for one of these requests
 * and then opens the web view, guarded by contactViewShowing.
 */
package com.pridalio.android.gamebase

import app.analytics.ContactUrlHelper
import android.app.Activity
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermTicketInfoForContact
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.resource.CoroutineLauncher
import com.pridalio.android.gamebase.util.runOnUiThread
import observer.LaunchingInfoObserver
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.cancel
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject
import app.util.appendQuery
import app.util.buildQuery
import app.util.encodeUrl

internal class GamebaseContact(
    private val mWebSocket: GamebaseWebSocket
) : LaunchingInfoObserver() {
    /**
     * Both stay null until onLaunchingInfoUpdate runs, so any URL request made before then fails
     * with error 6911.
     */
    private var csType: String? = null
    private var csUrl: String? = null

    /**
     * Set from the moment openContactInternal claims it until the web view closes or the URL
     * request fails. Any open attempted during that time gets error 6913.
     */
    val contactViewShowing = AtomicBoolean(false)

    /** Gamebase Contact URL을 조합해서 획득합니다. */
    private fun requestContactURLInternal(
        csType: String?,
        configuration: ContactConfiguration,
        additionalParams: MutableMap<String, String>,
        callback: GamebaseDataCallback<String?>
    ) {
        // Build a CS URL by merging base url and additional url.
        val baseCSUrl = this.csUrl
        // additionalURL is appended to the base URL as a plain string, so base "B" and additional
        // "/x" give "B/x". A null base stays null whatever additionalURL holds.
        val csUrl = configuration.additionalURL?.let { baseCSUrl?.plus(it) } ?: baseCSUrl
        // This error is returned straight away on the caller's thread, not posted to the UI
        // thread.
        if (csUrl.isNullOrEmpty()) {
            val errorMessage = "LaunchingInfo is null or the 'Customer Service URL' is not set on Gamebase console."
            Logger.w("GamebaseContact", "CS URL error : $errorMessage")
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseContact", 6911, errorMessage))
            return
        }

        CoroutineLauncher.launchNamed("GamebaseContact.requestContactURLInternal") {
            val params = ContactUrlHelper.buildContactParams(csType, GamebaseSystemInfo.getInstance(), configuration)
            run {
                // additionalParams go in first and configuration.additionalParameters second, so a
                // key present in both takes the configuration value.
                params += additionalParams
                // Entries without a key are skipped; empty values are sent as "".
                params += configuration.additionalParameters.filterKeys { it.isNullOrEmpty().not() }
                    .map { (key, value) ->
                        key.encodeUrl() to (if (value.isNullOrEmpty()) "" else value).encodeUrl()
                    }
            }

            // userName is written last, so it replaces any "userName" entry from either map.
            configuration.userName?.let { params["userName"] = it.encodeUrl() }

            val url = csUrl.appendQuery(buildQuery(params))
            Logger.d("GamebaseContact", "CS URL : $url")
            // An overlong URL is only reported as an event. It is still delivered to the callback.
            if(url.length > 7446) {
                reportEvent("GamebaseContact.requestContactURLInternal", "Request URL is too long.", null, JSONObject().put("URL", url).put("length", url.length))
            }
            runOnUiThread {
                callback.onCallback(url, null)
            }
        }
    }

    /** Gamebase Contact URL을 요청합니다.  */
    fun requestContactURL(
        configuration: ContactConfiguration,
        callback: GamebaseDataCallback<String?>
    ) {
        Logger.d("GamebaseContact", "requestContactURL($configuration)")

        CoroutineLauncher.launchNamed("GamebaseContact.requestContactURL") {
            val userId = Gamebase.getUserID()
            val params = hashMapOf<String, String>()

            // A ticket is fetched only when this check passes. Otherwise the URL is built without
            // ticket, purpose or userId.
            if(ContactUrlHelper.canRequestContactUrl(csType, userId, Gamebase.getAccessToken())) {
                val (ticket, ticketException) = issueWithInfo(
                    mWebSocket,
                    ShortTermsTicketRequestInfo(userId, "openContact", 10)
                )

                // On failure, error 6912 goes to the caller and the coroutine ends, so no URL is
                // built.
                if (ErrorPredicates.isFailure(ticketException)) {
                    Logger.d("GamebaseContact", "CS URL error : $ticketException")
                    runOnUiThread {
                        callback.onCallback(
                            null,
                            GamebaseError.newError("com.pridalio.android.gamebase.GamebaseContact", 6912, ticketException)
                        )
                    }
                    cancel()
                    return@launchNamed
                }

                // The `!!` assumes that a result which is not a failure always carries a ticket.
                params["ticket"] = ticket!!
                params["purpose"] = "openContact"
                params["userId"] = userId
            }

            // This flag is added in both branches of requestContactURL, but
            // requestContactURLWithTicket never sets it.
            params["attachFileMultiSourcePopup"] = "true"
            requestContactURLInternal(csType, configuration, params, callback)
        }
    }

    /** Gamebase Contact URL을 요청합니다.  */
    fun requestContactURLWithTicket(
        configuration: ContactConfiguration,
        shortTermsTicketInfoForContact: ShortTermTicketInfoForContact,
        callback: GamebaseDataCallback<String?>
    ) {
        Logger.d("GamebaseContact", "requestContactURL($configuration)")

        // Runs on the caller's thread with no coroutine and no ticket request. All three values
        // come from the caller's ticket info.
        val params = hashMapOf<String, String>()
        params["ticket"] = shortTermsTicketInfoForContact.ticket
        params["purpose"] = shortTermsTicketInfoForContact.purpose
        params["userId"] = shortTermsTicketInfoForContact.userId

        requestContactURLInternal(csType, configuration, params, callback)
    }

    /** 지정된 Activity에 Contact WebView를 생성하여 표시합니다.  */
    private fun openContactInternal(
        activity: Activity,
        requestURL: (callback: GamebaseDataCallback<String?>) -> Unit,
        onCloseCallback: GamebaseCallback
    ) {
        CoroutineLauncher.launchNamed("GamebaseContact.openContactInternal") {
            // compareAndSet makes check-and-claim a single step, so two overlapping opens cannot
            // both pass.
            if (!contactViewShowing.compareAndSet(false, true)) {
                val msg = "Gamebase Contact WebView is already shown. Try to make and show it again. The multiple web views are not allowed."
                Logger.w("GamebaseContact", "Close contact view : $msg")
                runOnUiThread {
                    onCloseCallback.onCallback(
                        GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseContact", 6913, msg)
                    )
                }
                return@launchNamed cancel()
            }

            // Turns the callback-based request into a suspend call. The coroutine waits here until
            // requestURL calls back, and a second resume of the same continuation throws
            // IllegalStateException.
            val (url, requestUrlException) = suspendCoroutine { suspendCallback ->
                requestURL(GamebaseDataCallback { requestedUrl, exception -> suspendCallback.resume(requestedUrl to exception) })
            }

            // Clearing the flag here lets a later open try again after a failed URL request.
            if (ErrorPredicates.isFailure(requestUrlException)) {
                contactViewShowing.set(false)
                Logger.w("GamebaseContact", "Close contact view : $requestUrlException")
                runOnUiThread {
                    onCloseCallback.onCallback(requestUrlException)
                }
                return@launchNamed cancel()
            }

            // The flag is claimed at the check above, and a failed request clears it again.
            contactViewShowing.set(true)

            // The contact view always uses the default web view configuration.
            val configuration: GamebaseWebViewConfiguration = GamebaseWebViewConfiguration.Builder().build()

            // The close handler clears the flag before notifying the caller. A null exception
            // means the view closed without error.
            Gamebase.WebView.showWebView(activity, url!!, configuration, { exception ->
                contactViewShowing.set(false)
                Logger.w("GamebaseContact", "Close contact view" + if(exception == null) " : succeeded" else " : $exception")
                runOnUiThread { onCloseCallback.onCallback(exception) }
            }, null, null)
        }
    }

    /** 화면에 Gamebase Contact View를 생성하여 표시합니다.  */
    fun openContact(
        activity: Activity,
        configuration: ContactConfiguration,
        onCloseCallback: GamebaseCallback
    ) {
        // The URL source is requestContactURL, which may fetch a ticket before building the URL.
        openContactInternal(activity, { callback -> requestContactURL(configuration, callback) }, onCloseCallback)
    }

    fun openContact(
        activity: Activity,
        configuration: ContactConfiguration,
        shortTermsTicketInfoForContact: ShortTermTicketInfoForContact,
        onCloseCallback: GamebaseCallback
    ) {
        // The URL source uses the caller's ticket, so no ticket request is made.
        openContactInternal(activity, { callback -> requestContactURLWithTicket(configuration, shortTermsTicketInfoForContact, callback) }, onCloseCallback)
    }

    /**
     * Only requests made after this update see the new values. requestContactURLInternal reads
     * csUrl when it is called.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        csType = launchingInfo.csType
        csUrl = launchingInfo.csUrl
    }
}
