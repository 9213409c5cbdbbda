/*
 * Sends a periodic heartbeat request over the Gamebase web socket while a user is logged in and
 * the app is in the foreground. Auth token callbacks and lifecycle callbacks both lead to start()
 * and stop(), which create or cancel a single coroutine job. That job first waits a delay based on
 * lastRequestTime, then loops between sending a request and sleeping. Each response is checked by
 * result code, and some codes become an ObserverData that goes to the ObserverManager and to the
 * registered ObserverListener instances.
 */
package com.pridalio.android.gamebase

import analytics.ObserverManager
import android.util.Log
import auth.callbacks.AuthTokenCallback
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.resource.CoroutineLauncher
import com.pridalio.android.gamebase.resource.TextUtils2
import com.pridalio.android.gamebase.websocket2.RequestCallback
import com.pridalio.android.gamebase.websocket2.WebSocketResponse
import events.BaseObserver
import events.ObserverListener
import heartbeat.HeartbeatRequest
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

internal class GamebaseHeartbeat(
    private val gamebaseWebSocket: GamebaseWebSocket,
    private val observerManager: ObserverManager
) : AuthTokenCallback, ActivityLifecycleTracker.LifecycleListener {
    /**
     * Non-null exactly while a schedule is running, because isScheduled() relies on it;
     * stopSchedule must therefore clear it after cancelling.
     */
    private var scheduleJob: Job? = null
    /**
     * Wall-clock millis of the last sent request, used to shorten the first wait after a restart;
     * 0 means the next schedule fires at once.
     */
    private var lastRequestTime: Long = 0
    private var authToken: AuthToken? = null
    private var loginId: String? = null
    private var loginExtra: String? = null
    /**
     * A copy-on-write set lets listeners be added or removed while notifyListeners iterates, and
     * adding the same listener twice has no effect.
     */
    private val listeners = CopyOnWriteArraySet<BaseObserver>()

    fun addListener(listener: BaseObserver) {
        listeners.add(listener)
    }

    fun removeListener(listener: BaseObserver) {
        listeners.remove(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    private fun notifyListeners(observerData: ObserverData) {
        for (l in listeners) {
            // Only entries that also implement ObserverListener receive data; other BaseObserver
            // entries are skipped.
            val listener = l as? ObserverListener ?: continue
            listener.onObserverData(observerData)
        }
    }

    private fun handleHeartbeatResponse(response: WebSocketResponse?, e: GamebaseException?) {
        // A transport error is only logged, and no observer is notified.
        if (e != null) {
            Logger.v(TAG, "Request heartbeat socket error: ${Log.getStackTraceString(e)}")
            return
        }

        ValidationUtil.checkNotNull(response, "response")

        if (response!!.isSuccessful) {
            Logger.v(TAG, "Request heartbeat successful.")
        } else {
            Logger.v(TAG, "Request heartbeat failed (${response.rawJson})")
        }
        val resultCode = response.resultCode
        // Starts as a client error code built from the server result; the else branch sets it to
        // -1 so that unmatched codes are not forwarded.
        var errorCode = GamebaseError.newClientErrorCode(resultCode, "")
        var message: String? = null
        when (resultCode) {
            -4010003 -> {
                // This code is handed to LogoutManager and the method returns, so observers get no
                // heartbeat event for it.
                LogoutManager.onHeartbeatResponse(response)
                return
            }
            -4010205 -> {
                message = "YOU ARE BANNED USER."
                // If the localized lookup throws, the English text set above is kept.
                try {
                    message =
                        GamebaseSystemInfo.getInstance().gamebaseLanguage
                            .getLocalizedStringValue("ban_user_message")
                } catch (ignored: Exception) {
                }
            }
            -4010204 -> {
            }
            else ->
                errorCode = -1
        }

        // Only the two codes matched without returning reach this point with a real code; -4010204
        // is forwarded without a message.
        if (errorCode != -1) {
            val observerData = ObserverData.Builder("heartbeat")
                .setCode(errorCode)
                .apply {
                    if (!TextUtils2.isNullOrEmpty(message)) {
                        this.setMessage(message)
                    }
                }.build()
            observerManager.dispatch(observerData)
            notifyListeners(observerData)
        }
    }

    // AuthTokenCallback
    override fun onAuthToken(
        authToken: AuthToken,
        loginId: String?,
        loginExtra: String?
    ) {
        // Read before it is overwritten so that a change of access token can be detected below.
        val currentAccessToken: String? = this.authToken?.accessToken

        this.authToken = authToken
        this.loginId = loginId
        this.loginExtra = loginExtra

        if (isValidToken(authToken) && this.loginId != null) {
            val newAccessToken = this.authToken?.accessToken
            // A running schedule is restarted with lastRequestTime cleared only when the access
            // token differs, ignoring case, so the new token is sent at once; an unchanged token
            // keeps the current timing.
            if (isScheduled() && !newAccessToken.equals(
                    currentAccessToken,
                    ignoreCase = true
                )
            ) {
                stop()
                resetLastRequestTime()
            }

            start()
        } else {
            stop()
        }
    }

    private fun isValidToken(authToken: AuthToken?): Boolean {
        return authToken != null
                && authToken.userId != null
                && authToken.accessToken != null
    }

    private fun isScheduled(): Boolean {
        return scheduleJob != null
    }

    private fun requestHeartbeat() {
        Logger.d(TAG, "requestHeartbeat()")
        val callback = RequestCallback { _, result, exception ->
            handleHeartbeatResponse(result, exception)
        }
        val memberId = authToken?.userId
        val accessToken = authToken?.accessToken
        val loginId = this.loginId

        // If the login state was cleared while the loop runs, this tick is skipped but the loop
        // keeps going.
        if (memberId == null || accessToken == null || loginId == null) {
            Logger.d(TAG, "Login is required.")
            return
        }

        val requestInfo = HeartbeatRequest(memberId, accessToken, loginId, loginExtra.orEmpty())
        gamebaseWebSocket.request(requestInfo, callback)
        // Recorded when the request is sent, not when its response arrives.
        lastRequestTime = System.currentTimeMillis()
    }

    private fun resetLastRequestTime() {
        lastRequestTime = 0
    }

    // ActivityLifecycleTracker.LifecycleListener
    override fun onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()")
        start()
    }

    override fun onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()")
        stop()
    }

    init {
        Logger.v(TAG, "init()")
        resetLastRequestTime()

        if (isScheduled()) {
            stop()
        }
    }

    private fun startSchedule() {
        Logger.d(TAG, "startSchedule()")

        // Registers for lifecycle events whenever a schedule starts, so that going to the
        // background stops the heartbeat and returning restarts it.
        ActivityLifecycleTracker.addListener(this)

        val currentTime = System.currentTimeMillis()
        // Example: with HEARTBEAT_DELAY of 120200 and the last request 30000 ms ago, the first
        // request waits 90200 ms; after a reset to 0 the result is far below zero and is clamped
        // to 0.
        var initialDelay = HEARTBEAT_DELAY - (currentTime - lastRequestTime)

        if (initialDelay < 0) {
            initialDelay = 0
        }

        scheduleJob = CoroutineLauncher.launchNamed(job_name) {
            delay(initialDelay)

            // Runs until the job is cancelled; each delay call is where cancellation takes effect.
            while (true) {
                requestHeartbeat()
                delay(HEARTBEAT_PERIOD)
            }
        }
    }

    private fun stopSchedule() {
        Logger.d(TAG, "stopSchedule()")

        scheduleJob?.cancel()
        scheduleJob = null
    }

    fun start() {
        if (isScheduled()) {
            Logger.v(TAG, "start(): Already started.")
            return
        }

        Logger.d(TAG, "start()")

        // Without a user id and access token no job is created, so a return to the foreground
        // before login does nothing.
        if (!isValidToken(authToken)) {
            Logger.d(TAG, "Login is required.")
            return
        }

        startSchedule()
    }

    fun stop() {
        Logger.d(TAG, "stop()")

        stopSchedule()
    }

    fun cleanUp() {
        Logger.v(TAG, "cleanUp()")

        stop()
        // Unlike stop(), this also detaches from lifecycle callbacks, so a later return to the
        // foreground no longer restarts the heartbeat.
        ActivityLifecycleTracker.removeListener(this)
    }

    companion object {
        private const val TAG = "GamebaseHeartbeat"
        private const val HEARTBEAT_DELAY: Long = 120200
        private const val HEARTBEAT_PERIOD: Long = 120000
        private const val job_name = "startHeartbeatSchedule"
    }
}
