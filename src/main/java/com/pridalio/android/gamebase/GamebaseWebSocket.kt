/*
 * Keeps one shared WebSocketClient behind a lazily created singleton. It forwards connect,
 * disconnect, connection checks and launching-info updates to whichever client the latest
 * successful initialize built. Each request runs in a named coroutine that retries the send within
 * a time limit, then passes either the response or the error to the caller's callback. Server
 * pushes become ServerPushData for ServerPushEventManager. Until initialize succeeds, the other
 * calls do nothing, and isConnected returns false.
 */
package com.pridalio.android.gamebase

import android.content.Context
import auth.session.ErrorCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.resource.CoroutineLauncher
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.websocket.retryWithDelayCallInTimeout
import com.pridalio.android.gamebase.websocket.sendRequest
import com.pridalio.android.gamebase.websocket2.ApiRequest
import com.pridalio.android.gamebase.websocket2.RequestCallback
import com.pridalio.android.gamebase.websocket2.WebSocketClient
import com.pridalio.android.gamebase.websocket2.WebSocketEventListener
import com.pridalio.android.gamebase.websocket2.WebSocketResponse
import launching.LaunchingInfoListener

class GamebaseWebSocket : LaunchingInfoListener {

    private var serverUrls: List<String>? = null

    /**
     * This single limit is handed to retryWithDelayCallInTimeout for every request. Nothing in
     * this class changes it.
     */
    private var timeout: Long = 10000
    /**
     * It is replaced on each successful initialize. While it is null, connect, request, disconnect
     * and onLaunchingInfoUpdate have no effect.
     */
    private var client: WebSocketClient? = null

    /**
     * The listener is kept here so that initialize can attach it to a newly built client, even
     * when setListener ran before initialize.
     */
    private var listener: WebSocketEventListener? = null

    companion object {
        @Volatile
        private var instance: GamebaseWebSocket? = null

        @JvmStatic
        fun getInstance(): GamebaseWebSocket {
            // This is double-checked locking. The volatile read skips the lock once an instance
            // exists, and the second check inside the lock stops two threads from each creating
            // one.
            return instance ?: synchronized(this) {
                instance ?: GamebaseWebSocket().also { instance = it }
            }
        }
    }

    fun initialize(context: Context, serverUrlList: List<String>): GamebaseException? {
        // An empty list returns an error without touching serverUrls or client, so any previously
        // built client stays in use.
        if (serverUrlList.isEmpty()) {
            Logger.w("GamebaseWebSocket", "serverUrlList is empty. Failed to initialize GamebaseWebSocket.")
            return GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseWebSocket", GamebaseError.NOT_INITIALIZED, "serverUrlList is empty. Failed to initialize GamebaseWebSocket.")
        }

        // The old client is disconnected before its reference is overwritten, so its connection is
        // not left open with nothing pointing to it.
        client?.disconnect(null)
        serverUrls = serverUrlList
        client = WebSocketClient.Builder(context).setUrls(serverUrlList).build()
        listener?.let { client?.setReconnectListener(it) }

        return null
    }

    fun connect(callback: ErrorCallback?) {
        Logger.d("GamebaseWebSocket", "connect()")
        client?.connect(callback)
    }

    fun setListener(listener: WebSocketEventListener?) {
        // A null argument is ignored, so this method cannot clear a listener that was set earlier.
        listener?.let {
            this.listener = it
            client?.setReconnectListener(it)
        }
    }

    fun request(request: ApiRequest, callback: RequestCallback?) {
        Logger.d("GamebaseWebSocket", "request()")
        // The connection is read once, before the coroutine starts. That same object goes to the
        // callback, while the send itself goes through client.
        val webSocket = client?.getConnection()
        if(webSocket == null) {
            Logger.e("GamebaseWebSocket", "The request(" + request.getApiId() + ") ignored because 'webSocket' is null!!!")
            return
        }

        CoroutineLauncher.launchNamed("GamebaseWebSocket.request(\"" + request.getApiId() + "\")") {
            // The retry wrapper runs sendRequest with client and request. The result is either
            // Right, holding the response, or Left, holding the error. The callback receives
            // exactly one of them and null for the other.
            val retryCall = retryWithDelayCallInTimeout(timeout, sendRequest)
            val result = retryCall.invoke(client, request)
            // Only the callback runs inside this try. An exception thrown by caller code is logged
            // here instead of escaping the coroutine.
            try {
                if (result.isRight()) {
                    callback?.onResult(webSocket, result.getOrNull(), null)
                } else if (result.isLeft()) {
                    callback?.onResult(webSocket, null, result.leftOrNull())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.w(
                    "GamebaseWebSocket",
                    "Exception from 'callback' of request(" + request.getApiId() + "): " + e.message
                )
            }
        }
    }

    fun handleServerPush(response: WebSocketResponse) {
        Logger.d("GamebaseWebSocket", "Message from server: " + response.getResultMessage())

        val method = response.getPushType()
        val pushVersion = response.getPushVersion()
        val pushStamp = response.getPushStamp()
        val result = response.getResult()
        val isDisconnect = response.isDisconnect()
        val isStopHeartbeat = response.isStopHeartbeat()
        val isPopup = response.isPopup()
        val isLogout = response.isLogout()
        val popupMap: Map<String, Any?>? = response.getPopup()
        val rawJson = response.getRawJson()

        val serverPushDataBuilder = ServerPushData.Builder(
            method,
            pushStamp,
            pushVersion,
            result
        ).setDisconnect(isDisconnect)
            .setStopHeartbeat(isStopHeartbeat)
            .setPopup(isPopup)
            .setLogout(isLogout)
            .setPopupMap(popupMap)
            .setRawJson(rawJson)

        // An "appKickout" push, in any letter case, first dispatches an extra copy. That copy is
        // retyped as "appKickoutMessageReceived" and forced to popup false. After it, the original
        // push is dispatched below.
        if(method.equals("appKickout", ignoreCase = true)) {
            ServerPushData.Builder.withPushType(serverPushDataBuilder, "appKickoutMessageReceived")
                .setPopup(false)
                .build().let {
                    ServerPushEventManager.getInstance().handleServerPush(it)
                }
        }
        // Every push, appKickout included, is dispatched here with its own type and popup flag.
        serverPushDataBuilder.build().let {
            ServerPushEventManager.getInstance().handleServerPush(it)
        }
    }

    fun disconnect() {
        Logger.i("GamebaseWebSocket", "[WebSocket] disconnect")
        client?.disconnect(null)
    }

    fun isConnected() : Boolean {
        // Without a client, this logs an error and reports false instead of throwing.
        return client?.let { webSocketInstance ->
            webSocketInstance.isConnected()
        } ?: run {
            Logger.e("GamebaseWebSocket", "WebSocket instance is not initialized. Please initialize first.")
            false
        }
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // This is ignored before initialize, because there is no client yet to update.
        client?.updateCheckLists(launchingInfo)
    }
}
