/*
 * Keeps the terms-of-service state for the current session and moves agreement updates between a
 * terms web view, local preferences and a websocket request. Launching info supplies the terms URL
 * and show flag. showTermsView opens a popup web view, parses the query of the close URL and hands
 * the result to saveTerms. saveTerms records the sequence, version and payload in atomic fields,
 * then either sends them at once when a user ID exists or writes them to preferences. onAuthToken
 * resends a stored payload, and requestUpdateTerms clears or drops the stored state depending on
 * the outcome. Websocket callbacks are turned into suspend calls that run on the navigator sync
 * queue.
 */
package com.pridalio.android.gamebase.terms

import android.app.Activity
import android.graphics.Color
import auth.callbacks.AuthTokenCallback
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.ErrorPredicates
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.WebViewStaticWrapper
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.resource.CoroutineLauncher
import com.pridalio.android.gamebase.resource.Result2
import com.pridalio.android.gamebase.resource.navigatorSyncQueue
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration
import com.pridalio.android.gamebase.websocket2.RequestCallback
import com.pridalio.android.gamebase.websocket2.WebSocketResponse
import observer.LaunchingInfoObserver
import listener.TermsListener
import listener.TermsUpdateListener
import auth.session.AuthSession
import terms.TermsQueryRequest
import terms.TermsUpdateRequest
import app.gamebase.terms.UrlUtils
import java.net.URI
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONArray
import org.json.JSONObject

/**
 * Observes launching info for the terms URL and show flag, and auth tokens for resending a stored
 * update. The optional constructor values seed the sequence, version and payload fields before any
 * call.
 */
class GamebaseTerms internal constructor(
    private val mWebSocket: GamebaseWebSocket,
    cachedTermsSequence: Int? = null,
    cachedTermsVersion: String? = null,
    cachedTermsUpdatePayload: String? = null
) : LaunchingInfoObserver(), AuthTokenCallback {

    /**
     * Stays null until onLaunchingInfoUpdate runs; showTermsView fails with error 2001 while it is
     * null or empty.
     */
    private val termsUrl = AtomicReference<String?>(null)
    /**
     * A value of -1 means no sequence is held; requestUpdateTerms resets it to -1 after the server
     * accepts an update.
     */
    private val termsSeq = AtomicReference(-1)
    private val termsVersion = AtomicReference<String?>(null)
    /**
     * JSON text of the last saved contents; while it is non-null, onAuthToken resends it for a
     * user with an ID.
     */
    private val termsUpdatePayload = AtomicReference<String?>(null)

    /**
     * Only TermsListener instances are added here. notifyListeners calls just those that are also
     * TermsUpdateListener. The set ignores duplicates and lets iteration run while other threads
     * add or remove listeners.
     */
    private val listeners = CopyOnWriteArraySet<Any>()
    /**
     * Set only in init; requestUpdateTerms clears it after the first failed resend.
     */
    private val pendingUpdate = AtomicBoolean(false)
    /**
     * Decides whether showTermsView opens the view. It is cleared when an update is accepted, and
     * set from launching info or from the close URL.
     */
    private val showTermsFlag = AtomicBoolean(false)
    /**
     * Allows a single terms web view; it is set before showing and cleared in the close callback.
     */
    private val webViewShown = AtomicBoolean(false)
    /**
     * Makes a second updateTerms call fail with 6924 until the first one's callback has run.
     */
    private val updateInProgress = AtomicBoolean(false)

    /**
     * A payload handed in from cache marks a pending update, so that a failed resend in
     * requestUpdateTerms drops the cached preferences and notifies listeners once.
     */
    init {
        cachedTermsSequence?.let { termsSeq.set(it) }
        cachedTermsVersion?.let { termsVersion.set(it) }
        cachedTermsUpdatePayload?.let {
            termsUpdatePayload.set(it)
            pendingUpdate.set(true)
        }
    }

    /**
     * Reports the given sequence together with the current stored version, or an empty string when
     * none is held.
     */
    private fun notifyListeners(termsSeq: Int, updateResponse: JSONObject?, exception: GamebaseException?) {
        val termsVersion = termsVersion.get() ?: ""
        for (listener in listeners) {
            if (listener is TermsUpdateListener) {
                listener.onTermsUpdateFailed(termsSeq, termsVersion, updateResponse, exception)
            }
        }
    }

    /**
     * Force overrides the flag: (false, true) gives true, while (false, false) gives false.
     */
    private fun resolveShowFlag(showFlag: Boolean, force: Boolean): Boolean {
        return if (force) true else showFlag
    }

    /**
     * Builds the callback payload. With agreePush "x" it starts as
     * {"isTermsUIOpened":true,"agreePush":"x"}; when PushConfiguration.from yields a config, its
     * three fields are nested under "pushConfiguration". With a null agreePush only
     * isTermsUIOpened is present.
     */
    private fun createResultContainer(isOpened: Boolean, agreePush: String?): GamebaseDataContainer {
        val json = JSONObject().apply { put("isTermsUIOpened", isOpened) }
        agreePush?.let { push ->
            json.put("agreePush", push)
            // Parses the JSON built so far, so the push configuration is derived from the
            // agreePush value just added; a null result leaves the nested object out.
            PushConfiguration.from(GamebaseDataContainer(json.toString()))?.let { config ->
                json.put("pushConfiguration", JSONObject().apply {
                    put("pushEnabled", config.pushEnabled)
                    put("adAgreement", config.adAgreement)
                    put("adAgreementNight", config.adAgreementNight)
                })
            }
        }
        return GamebaseDataContainer(json.toString())
    }

    /**
     * Resumes the suspended update call with null on success. Otherwise it resumes with the
     * transport error, with an error built from the response and the request's API ID, or with the
     * null-response error.
     */
    private class UpdateTermsCallback(
        private val continuation: Continuation<GamebaseException?>,
        private val request: TermsUpdateRequest
    ) : RequestCallback {
        override fun onResult(session: AuthSession, response: WebSocketResponse?, error: GamebaseException?) {
            Logger.v(TAG, "UpdateTermsRequest() response : $response")
            if (ErrorPredicates.isFailure(error)) {
                continuation.resume(error)
            } else {
                response?.let {
                    if (it.isSuccessful) {
                        continuation.resume(null)
                    } else {
                        continuation.resume(it.createException(GamebaseTerms::class.java.canonicalName, request.apiId))
                    }
                } ?: continuation.resume(UrlUtils.nullResponseError)
            }
        }
    }

    /**
     * Same result mapping as UpdateTermsCallback, wrapped in Result2. A success carries the whole
     * response as text, and queryTerms extracts the "terms" key afterwards.
     */
    private class QueryTermsCallback(
        private val continuation: Continuation<Result2<GamebaseException, String>>,
        private val request: TermsQueryRequest
    ) : RequestCallback {
        override fun onResult(session: AuthSession, response: WebSocketResponse?, error: GamebaseException?) {
            Logger.v(TAG, "QueryTermsRequest() response : $response")
            if (ErrorPredicates.isFailure(error)) {
                continuation.resume(Result2.failure(error!!))
            } else {
                response?.let {
                    if (it.isSuccessful) {
                        // Any exception thrown while building the success result is reported as
                        // the missing-terms-key error.
                        try {
                            continuation.resume(Result2.success(it.toString()))
                        } catch (e: Exception) {
                            continuation.resume(Result2.failure(termsKeyMissingError()))
                        }
                    } else {
                        continuation.resume(Result2.failure(it.createException(GamebaseTerms::class.java.canonicalName, request.apiId)))
                    }
                } ?: continuation.resume(Result2.failure(UrlUtils.nullResponseError))
            }
        }
    }

    /**
     * Converts the content list to {"contents":[{"termsContentSeq":..,"agreed":..}]} and passes it
     * to saveTerms. It sends without first showing the web view.
     */
    fun updateTerms(termsSequence: Int, termsVersion: String, contentList: MutableList<GamebaseTermsContent>, callback: GamebaseCallback?) {
        if (updateInProgress.get()) {
            callback?.let {
                it.onCallback(GamebaseError.newError(GamebaseTerms::class.java.canonicalName, 6924))
            } ?: Unit
            return
        }

        updateInProgress.set(true)

        val payload = JSONObject()
        try {
            val contentsArray = JSONArray()
            contentList.forEach {
                contentsArray.put(JSONObject().apply {
                    put("termsContentSeq", it.termsContentSeq)
                    put("agreed", it.agreed)
                })
            }
            payload.put("contents", contentsArray)
        } catch (e: Exception) {
            payload.put("contents", JSONArray())
        }

        // The wrapper clears updateInProgress before passing the result on, so the caller may
        // start another update from inside its callback.
        saveTerms(termsSequence, termsVersion, payload, object : GamebaseCallback {
            override fun onCallback(error: GamebaseException?) {
                updateInProgress.set(false)
                callback?.onCallback(error)
            }
        })
    }

    /**
     * Stores all three values in memory first, so a later onAuthToken can resend them even if
     * nothing is sent now.
     */
    fun saveTerms(sequence: Int, termsVersion: String, payload: JSONObject, callback: GamebaseCallback?) {
        termsSeq.set(sequence)
        this.termsVersion.set(termsVersion)
        termsUpdatePayload.set(payload.toString())

        // A non-empty user ID selects the immediate websocket request; otherwise the update is
        // only persisted.
        if (!Gamebase.getUserID().isNullOrEmpty()) {
            requestUpdateTerms(mWebSocket, sequence, Gamebase.getUserID(), payload, object : GamebaseCallback {
                override fun onCallback(error: GamebaseException?) {
                    if (ErrorPredicates.isSuccess(error)) {
                        showTermsFlag.set(false)
                        // The version is persisted only after the server accepts the update. The
                        // sequence and payload keys are removed in requestUpdateTerms.
                        PreferencesUtil.putString("terms_version", this@GamebaseTerms.termsVersion.get())
                    }
                    callback?.onCallback(error)
                }
            })
        } else {
            // Nothing is sent in this path. The three keys keep the update in preferences, and
            // termsUpdatePayload stays set so the next onAuthToken with a user ID resends it. The
            // callback reports success with a null error.
            PreferencesUtil.putInt("terms_sequence", termsSeq.get())
            PreferencesUtil.putString("terms_version", this.termsVersion.get())
            PreferencesUtil.putString("terms_update_payload", termsUpdatePayload.get())
            callback?.onCallback(null)
        }
    }

    /**
     * Decides whether to show the terms, then opens a fixed-size popup on the terms URL. It saves
     * the agreement returned through the close scheme and only then returns the result and closes
     * the view.
     */
    fun showTermsView(
        activity: Activity,
        configuration: GamebaseTermsConfiguration?,
        callback: GamebaseDataCallback<GamebaseDataContainer>?
    ) {
        Logger.d(TAG, "showTermsView")

        // Example: with showTermsFlag false and isForceShow not true, the call returns
        // isTermsUIOpened false and no error, without opening anything.
        val shouldShow = resolveShowFlag(showTermsFlag.get(), configuration?.isForceShow == true)
        if (!shouldShow) {
            Logger.d(TAG, "Close terms view. Already agreed.")
            callback?.onCallback(createResultContainer(false, null), null)
            return
        }

        val termUrl = termsUrl.get()
        if (termUrl.isNullOrEmpty()) {
            Logger.w(TAG, "Terms URL error : 'showTermsFlag' is false or\n'launchingInfo' is null or\nthe 'termsUrl' is not exist in 'launching.app.termsService'.")
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(GamebaseTerms::class.java.canonicalName, 2001, "'showTermsFlag' is false or\n'launchingInfo' is null or\nthe 'termsUrl' is not exist in 'launching.app.termsService'."))
            return
        }

        // A second call while the view is open fails with 6925 instead of opening another view.
        if (!webViewShown.get()) {
            webViewShown.set(true)

            // The popup size is fixed at 340 by 286 dp.
            val popupConfig = WebViewPopupConfiguration.newBuilder()
                .setCalcRule(1)
                .setWidthDp(340)
                .setHeightDp(286)
                .build()

            WebViewStaticWrapper.showWebViewWithPopup(
                activity, termsUrl.get()!!,
                GamebaseWebViewConfiguration.newBuilder()
                    .setStyle(1)
                    .setBackgroundColor(Color.TRANSPARENT)
                    .setNavigationBarVisible(false)
                    .enableFixedFontSize(configuration?.isFixedFontSize == true)
                    .enableAutoCloseByCustomScheme(false)
                    .build(),
                popupConfig,
                BackPressAction.IGNORE,
                { error ->
                    ErrorPredicates.isFailure(error).let { failed ->
                        if (failed) {
                            callback?.let { it.onCallback(null, error) } ?: Unit
                        }
                    }
                    // Cleared on every close, failed or not, so a later call can open the view
                    // again.
                    webViewShown.set(false)
                },
                listOf("gamebase://termsclose")) { url, error ->

                if (ErrorPredicates.isSuccess(error) && !url.isNullOrEmpty() && url.contains("gamebase://termsclose")) {
                    try {
                        // Turns the query into key-value pairs, for example
                        // "termsseq=3&agreepush=x" into [("termsseq","3"),("agreepush","x")]. A
                        // pair without "=" throws here, and the catch below ends handling without
                        // saving.
                        val queryParamMap = URI(url).query.split("&").map { it.split("=") }.map { it[0] to it[1] }
                        val agreePush = queryParamMap.find { "agreepush" == it.first }?.second
                        val showTermsFlag = queryParamMap.find { "showtermsflag" == it.first }?.second
                        // A missing termsseq gives -1, while a non-numeric value throws and is
                        // caught below.
                        val termsSequence = queryParamMap.find { "termsseq" == it.first }?.second?.toInt() ?: -1
                        val termsVersion = queryParamMap.find { "termsversion" == it.first }?.second ?: ""
                        // queryterms carries URL-encoded JSON; when it is absent, "{}" is used, so
                        // an empty object is saved as the payload.
                        val queryParam = queryParamMap.find { "queryterms" == it.first }?.second?.let {
                            UrlUtils.decodeUrl(it)
                        } ?: JSONObject().toString()
                        val queryResultPayload = JSONObject(queryParam)

                        Logger.v(TAG, "agreePush : $agreePush")
                        Logger.v(TAG, "showTermsFlag : $showTermsFlag")
                        Logger.v(TAG, "termsSeq : $termsSequence")
                        Logger.v(TAG, "termsVersion : $termsVersion")
                        Logger.v(TAG, "queryTerms : $queryParam")
                        Logger.v(TAG, "contents : $queryResultPayload")

                        saveTerms(termsSequence, termsVersion, queryResultPayload, object : GamebaseCallback {
                            override fun onCallback(error: GamebaseException?) {
                                if (ErrorPredicates.isSuccess(error)) {
                                    // Only the literal strings "true" and "false" change the flag.
                                    // Any other value leaves it as saveTerms left it: false after
                                    // an accepted update, unchanged when the update was only
                                    // persisted.
                                    showTermsFlag?.let {
                                        if (it == "true") {
                                            this@GamebaseTerms.showTermsFlag.set(true)
                                        } else if (it == "false") {
                                            this@GamebaseTerms.showTermsFlag.set(false)
                                        }
                                    }

                                    val resultData = createResultContainer(true, agreePush)
                                    Logger.v(TAG, "GamebaseDataContainer : $resultData")

                                    callback?.let {
                                        it.onCallback(resultData, null)
                                    }

                                    // Closing and reporting happen only after a successful save;
                                    // on failure the view stays open and the callback is not
                                    // called.
                                    Gamebase.WebView.closeWebView(activity)
                                }
                            }
                        })
                    } catch (e: Exception) {
                        // Error to parse query paramter
                    }
                }
            }
        } else {
            Logger.w(TAG, "Close terms view : Gamebase Terms WebView is already shown. Try to make and show it again. The multiple web views are not allowed.")
            callback?.let {
                it.onCallback(null, GamebaseError.newErrorWithAppendMessage(GamebaseTerms::class.java.canonicalName, 6925, "Gamebase Terms WebView is already shown. Try to make and show it again. The multiple web views are not allowed."))
            }
        }
    }

    fun addListener(listener: TermsListener) {
        listeners.add(listener)
    }

    /**
     * Runs on the navigator sync queue with the current user ID, which may be null. It reads the
     * "terms" key of the response, and a missing key or a parse failure is reported as error 6999.
     */
    fun queryTerms(callback: GamebaseDataCallback<GamebaseQueryTermsResult>?) {
        CoroutineLauncher.navigatorSyncQueue.launchNamed("suspendQueryTermsRequest()") {
            val result = suspendQueryTermsRequest(mWebSocket, Gamebase.getUserID())
            when (result) {
                is Result2.Success -> {
                    Logger.v(TAG, "suspendQueryTermsRequest() response : ${result.value}")
                    val queryResult = try {
                        val terms = JSONObject(result.value.toString()).getString("terms")
                        Logger.v(TAG, "terms : $terms")
                        GamebaseQueryTermsResult.from(terms)
                    } catch (e: Exception) {
                        callback?.let { it.onCallback(null, termsKeyMissingError()) }
                        return@launchNamed
                    }
                    callback?.let { it.onCallback(queryResult, null) }
                }

                is Result2.Failure -> callback?.let { it.onCallback(null, result.value) }
            }
        }
    }

    /**
     * Sends the update on the navigator sync queue and reconciles the stored state before the
     * callback runs.
     */
    fun requestUpdateTerms(
        webSocket: GamebaseWebSocket,
        seq: Int,
        userId: String,
        payload: JSONObject,
        callback: GamebaseCallback? = null
    ) {
        CoroutineLauncher.navigatorSyncQueue.launchNamed("requestUpdateTerms()") {
            val exception = suspendUpdateTermsRequest(webSocket, seq, userId, payload)

            // This check runs before the callback is called. On success the queued payload is cleared
            // and termsSeq goes back to -1, so a later onAuthToken has nothing to resend.
            if (ErrorPredicates.isSuccess(exception)) {
                PreferencesUtil.remove("terms_sequence")
                PreferencesUtil.remove("terms_update_payload")
                termsUpdatePayload.set(null)
                termsSeq.set(-1)
            } else if (pendingUpdate.get()) {
                PreferencesUtil.remove("terms_sequence")
                PreferencesUtil.remove("terms_version")
                PreferencesUtil.remove("terms_update_payload")
                pendingUpdate.set(false)

                notifyListeners(seq, payload, exception!!)
            }
            callback?.onCallback(exception)
        }
    }

    fun isWebViewShown(): Boolean {
        return webViewShown.get()
    }

    /**
     * True while an update of the agreed terms waits to be sent again.
     */
    fun isUpdatePending(): Boolean {
        return pendingUpdate.get()
    }

    fun removeAllListeners() {
        listeners.clear()
    }

    fun removeListener(listener: TermsListener) {
        listeners.remove(listener)
    }

    /**
     * Resends only when a payload is held and the token carries a user ID. The sequence is read
     * when the coroutine runs, not when the token arrives.
     */
    override fun onAuthToken(authToken: AuthToken, previousUserId: String?, newUserId: String?) {
        val updatePayload = termsUpdatePayload.get()

        if (updatePayload != null && !authToken.userId.isNullOrEmpty()) {
            CoroutineLauncher.navigatorSyncQueue.launchNamed("onAuthTokenUpdate()") {

                val payload = JSONObject(updatePayload)
                // requestUpdateTerms launches its own job, so the actual request is queued behind
                // this one on the same queue.
                requestUpdateTerms(mWebSocket, termsSeq.get(), authToken.userId, payload)
            }
        }
    }

    /**
     * Overwrites the show flag on every launching update, so new launching info can turn the view
     * back on after an agreement.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        termsUrl.set(launchingInfo.termsUrl)
        showTermsFlag.set(launchingInfo.showTermsFlag)
    }

    /**
     * Suspends until QueryTermsCallback resumes the continuation with a success or failure.
     */
    suspend fun suspendQueryTermsRequest(webSocket: GamebaseWebSocket, userId: String?): Result2<GamebaseException, String> = suspendCoroutine { continuation ->
        Logger.v(TAG, "suspendQueryTermsRequest()")
        TermsQueryRequest(userId).also {
            webSocket.request(it, QueryTermsCallback(continuation, it))
        }
    }

    /**
     * Suspends until UpdateTermsCallback resumes with null on success or with the error.
     */
    suspend fun suspendUpdateTermsRequest(webSocket: GamebaseWebSocket, seq: Int, userId: String, updateData: JSONObject): GamebaseException? = suspendCoroutine { continuation ->
        Logger.v(TAG, "suspendUpdateTermsRequest($userId, $updateData)")
        TermsUpdateRequest(seq, userId, updateData).also {
            webSocket.request(it, UpdateTermsCallback(continuation, it))
        }
    }

    companion object {
        private const val TAG = "GamebaseTerms"

        /**
         * Error 6999 is shared by QueryTermsCallback and queryTerms for responses without a usable
         * "terms" key.
         */
        private fun termsKeyMissingError(): GamebaseException = GamebaseError.newErrorWithAppendMessage(
            GamebaseTerms::class.java.canonicalName,
            6999,
            "The 'terms' key is not exist in response."
        )
    }
}
