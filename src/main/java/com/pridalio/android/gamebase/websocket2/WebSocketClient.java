/*
 * Sends JSON API requests over one AuthSession socket and routes each reply back to its caller by
 * transaction id. send filters the parameter and payload maps, registers the callback in
 * pendingRequests and queues the message on the single-thread executor. There the message first
 * goes through connectInternal and the connect gate, and only then is it written. Socket events
 * reach the inner listener, which splits messages into server pushes and replies. On errors the
 * listener steps through three timeouts per URL before moving to the next URL, and a disconnect or
 * a final failure fails every pending request. The forbidden-character and keyword lists start
 * from an encrypted resource read on a background thread, and updateCheckLists replaces them with
 * the launching lists.
 */
package com.pridalio.android.gamebase.websocket2;

import android.content.Context;

import androidx.annotation.NonNull;

import auth.session.AuthSession;
import auth.session.ErrorCallback;

import com.pridalio.android.gamebase.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseInternalReportKt;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.crypto.EncryptHelperKt;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.language.GamebaseStringSourceType;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.resource.ExtensionsKt;
import com.pridalio.android.gamebase.resource.TextUtils2;
import com.pridalio.android.gamebase.util.EncryptUtilKt;

import java.util.concurrent.ConcurrentHashMap;

import localization.impl.StringLoaderFactory;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebSocketClient
 * - WebSocket 클라이언트 클래스
 */
public class WebSocketClient {
    /**
     * Receives every event of the session, since the constructor registers it as the session's
     * listener. Its callbacks update the client's retry fields (urlIndex, retryCount,
     * reconnecting) and report each attempt's outcome to the connect gate through notifyClosed.
     */
    private class WebSocketEventListener implements AuthSession.AuthListener {
        /**
         * Delivers a reply to the callback registered under its transaction id. The lookup and
         * removal happen together under the map's monitor, the same one
         * notifyAllRequestsDisconnected and sendAfterConnect use, so a callback taken here cannot
         * also be failed there. A reply whose id is unknown, for example one arriving after a
         * disconnect already failed its request, is logged and dropped.
         */
        private void handleResponse(AuthSession socket, WebSocketResponse response) {
            final String transactionId = response.getTransactionId();
            if (transactionId == null) {
                Logger.e("WebSocketClient", "The TransactionId is null, but it is not server push.");
                return;
            }

            boolean found = false;
            RequestCallback callback;
            synchronized (pendingRequests) {
                if (pendingRequests.containsKey(transactionId)) {
                    found = true;
                    callback = (RequestCallback)pendingRequests.remove(transactionId);
                } else {
                    callback = null;
                }
            }

            if (!found) {
                Logger.e("WebSocketClient", "The TransactionId is " + transactionId + ", but there is no callback method corresponding this transactionId");
                return;
            }

            if (callback != null) {
                callback.onResult(socket, response, null);
            }

        }

        /**
         * Runs on its own thread. The checks run in order: network, background, end of the
         * URL list, bad index. Each failure branch passes an error to the connect gate and fails
         * every pending request.
         */
        private void retryConnect(final AuthSession socket, Exception exception, int targetUrlIndex, int retryIndex) {
            // onError has already advanced retryCount and urlIndex, so targetUrlIndex and
            // retryIndex describe the attempt about to be made, not the one that failed.
            if (WebSocketClient.this.isNetworkConnected(WebSocketClient.this.context) == false) {
                Logger.d("WebSocketClient", "[" + connection.getUrl() + "] The network is not connected.");
                connectGate.notifyClosed(socket, newRequestError("com.pridalio.android.gamebase.websocket.WebSocketClient", exception));
                notifyAllRequestsDisconnected(exception);
            } else if (isInBackground()) {
                Logger.d("WebSocketClient", "[" + connection.getUrl() + "] The application is in background.");
                connectGate.notifyClosed(socket, newRequestError("com.pridalio.android.gamebase.websocket.WebSocketClient", exception));
                notifyAllRequestsDisconnected(exception);
            } else if (hasNoMoreUrls(targetUrlIndex)) {
                // Only running out of URLs calls the reconnect listener; the network, background
                // and bad-index branches give up without it. The index passed is one past the last
                // URL, e.g. 2 for a list of two.
                if (reconnectListener != null) {
                    reconnectListener.onError(newRequestError("com.pridalio.android.gamebase.websocket.WebSocketClient", exception), targetUrlIndex);
                }
                connectGate.notifyClosed(socket, newRequestError("com.pridalio.android.gamebase.websocket.WebSocketClient", exception));
                notifyAllRequestsDisconnected(exception);
            } else if (isUrlIndexInvalid(targetUrlIndex)) {
                // Reached only for a negative index, since any index at or past the end was
                // handled by the branch above.
                Logger.d("WebSocketClient", "[" + connection.getUrl() + "] The url index is invalid. (" + targetUrlIndex + ")");
                connectGate.notifyClosed(socket, newRequestError("com.pridalio.android.gamebase.websocket.WebSocketClient", exception));
                notifyAllRequestsDisconnected(exception);
            } else {
                Logger.d("WebSocketClient", "Connection retry URL[" + targetUrlIndex + "] #" + retryIndex + " after 1 second...");
                try {
                    // This sleep holds only the retry thread, not the executor.
                    Thread.sleep(retryIntervalMillis);
                } catch (InterruptedException interruptedException) {
                    // If interrupted, the trace is printed and the retry connects at once without
                    // the rest of the pause.
                    interruptedException.printStackTrace();
                }

                // retryIndex is 1 or 2 after a failed try on the same URL and 0 after moving to a
                // new URL. With the default list, the timeouts are therefore 8000 and 16000 ms, or
                // 4000 ms for the first try on the next URL.
                long timeout = (long)((Long)retryDelays.get(retryIndex));
                Logger.d("WebSocketClient", "WebSocket Connection Timeout : " + timeout / 1000L + "s");
                // Every use of connection in this class is guarded by lock, so isConnected, send
                // and disconnect never run against the session while this connect call is in
                // progress.
                synchronized (lock) {
                    connection.connect((String)urls.get(targetUrlIndex), timeout);
                }
            }
        }

        /**
         * Server pushes carry no pending callback; they go to the GamebaseWebSocket singleton and
         * never touch pendingRequests.
         */
        private void handlePush(AuthSession socket, WebSocketResponse response) {
            GamebaseWebSocket.getInstance().handleServerPush(response);
        }

        @Override
        public void onDisconnected(AuthSession socket, int code, String reason) {
            Logger.d("WebSocketClient", "[" + socket.getUrl() + "] onDisconnected(" + code + ") reason: " + reason);
            // The exception built from the close code and reason becomes error 110 in
            // newRequestError, since it is not a SocketTimeoutException. The retry fields and the
            // connect gate are left alone here.
            WebSocketClient.this.notifyAllRequestsDisconnected(new Exception("code: " + code + ", reason: " + reason));
        }

        @Override
        public void onConnected(AuthSession socket) {
            Logger.d("WebSocketClient", "[" + socket.getUrl() + "] onConnected");
            // reconnecting is set only when onError moved on to another URL, so a success there is
            // reported through onOpened with the count on that URL, e.g. 0 when urls[1] opens on
            // its first try.
            if (reconnecting) {
                if (reconnectListener != null) {
                    reconnectListener.onOpened(socket, retryCount);
                }
                reconnecting = false;
            }
            // This fires when the first URL opens after at least one failed try, e.g. retryCount 2
            // after two timeouts. A clean first connect on urls[0] triggers neither reconnect
            // callback.
            if(urlIndex == 0 && retryCount > 0) {
                if (reconnectListener != null) {
                    reconnectListener.onClosed(socket, retryCount);
                }
            }

            // A null error tells the gate the attempt succeeded; the retry failure branches pass
            // an error instead. retryCount and urlIndex keep their values until the next connect()
            // resets them.
            connectGate.notifyClosed(socket, null);
        }

        @Override
        public void onMessage(AuthSession socket, String message) {
            Logger.d("WebSocketClient", "[" + socket.getUrl() + "] onMessage(" + message + ")");

            try {
                // A body that fails to parse throws JSONException, which is printed and dropped.
                // The request it answered then keeps its callback until a disconnect or a connect
                // failure clears pendingRequests.
                WebSocketResponse response = new WebSocketResponse(message);
                // isPushValid decides the route: a push goes to handlePush, and anything else is
                // treated as a reply and matched by transaction id.
                if (response.isPushValid()) {
                    handlePush(socket, response);
                } else {
                    handleResponse(socket, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(final AuthSession socket, final Exception exception) {
            if (exception != null) {
                Logger.e("WebSocketClient", "WebSocket Error is occurred.(message: " + exception.getMessage() + ")");
            }

            // Each error counts as one used try on the current URL. With three delays, urls[0] is
            // tried at 4000 ms (the first connect), then at 8000 and 16000 ms. The third error
            // makes retryCount 3, which is out of range, so urlIndex becomes 1, retryCount 0, and
            // the next try is urls[1] at 4000 ms.
            ++WebSocketClient.this.retryCount;
            int nextRetryCount = WebSocketClient.this.retryCount;
            int nextUrlIndex = WebSocketClient.this.urlIndex;
            if (WebSocketClient.this.isRetryIndexOutOfRange(nextRetryCount)) {
                ++WebSocketClient.this.urlIndex;
                nextUrlIndex = WebSocketClient.this.urlIndex;
                // Marks that the next successful open is on a later URL, which onConnected reports
                // through onOpened.
                WebSocketClient.this.reconnecting = true;
                WebSocketClient.this.retryCount = 0;
                nextRetryCount = 0;
            }

            // Copies are taken before the thread starts, so the retry uses these values even if
            // another error or connect() changes the fields meanwhile.
            final int retryIndex = nextRetryCount;
            final int targetUrlIndex = nextUrlIndex;
            // The retry runs on its own thread, so neither the socket's callback thread nor the
            // executor, which may be waiting at the connect gate, is held by the retry sleep.
            new Thread(new Runnable() {
                public void run() {
                    WebSocketEventListener.this.retryConnect(socket, exception, targetUrlIndex, retryIndex);
                }
            }).start();
        }
    }

    /**
     * 상위 컨텍스트 객체
     */
    private final Context context;

    /**
     * 접속 URL 리스트
     */
    private final List<String> urls;

    /**
     * WebSocket 연결 객체
     */
    private final AuthSession connection;

    /**
     * AuthSession Listener 연결
     */
    private final AuthSession.AuthListener connectionListener = new WebSocketEventListener();

    /**
     * The thread for connect() and send().
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Network Request를 담는 Map
     */
    private final Map<String, RequestCallback> pendingRequests = new ConcurrentHashMap<>();

    /**
     * 순차 요청 처리를 위한 객체
     */
    private final WebSocketConnectionGuard connectGate = new WebSocketConnectionGuard();

    /**
     * Lock Object.
     */
    private final Object lock = new Object();

    /**
     * 재접속할 URL List의 Index 값
     */
    private int urlIndex = 0;

    /**
     * WebSocket Connection Retry Timeout List.
     */
    private final List<Long> retryDelays = createRetryDelays(4000L, 3);

    /**
     * WebSocket Connection Retry Interval. (millis)
     */
    private long retryIntervalMillis = 500L;

    /**
     * 현재 URL에 연결 시도한 횟수.
     */
    private int retryCount = 0;

    /**
     * 다음 URL로 재접속 중인지 여부.
     * - 재접속 성공했을 경우, onOpened() 메소드를 실행해주기 위해 필요.
     */
    private boolean reconnecting = false;

    /**
     * Invalid Character 목록 (암호화를 위한 금지 문자)
     */
    private final List<String> invalidCharacters = new CopyOnWriteArrayList<>();

    /**
     * Encryption Checking Keyword 목록 (암호화를 위한 파라미터 체크 목록)
     */
    private final List<String> checkingKeywords = new CopyOnWriteArrayList<>();

    /**
     * Whether each list has already been replaced by the launching list.
     */
    private boolean invalidCharactersUpdated = false;
    /**
     * Both flags are read and written only inside the monitor of their own list, so the resource
     * load and updateCheckLists see each other's change in a fixed order.
     */
    private boolean checkingKeywordsUpdated = false;

    /**
     * Check List 로드 성공 여부를 나타내는 플래그
     */
    private boolean checkListLoaded = false;

    /**
     * WebSocket Reconnect를 위한 Listener 객체
     */
    private com.pridalio.android.gamebase.websocket2.WebSocketEventListener reconnectListener;

    /**
     * Returns an instance of {@link WebSocketClient}.
     */
    private WebSocketClient(final Context context, final List<String> urls, final AuthSession connection) {
        this.context = context;
        this.urls = urls;
        this.connection = connection;
        // Every connect, retry and send on this client reports to this one WebSocketEventListener.
        this.connection.setListener(connectionListener);

        // Runs on its own thread. Requests sent before it finishes are checked against whatever
        // the lists hold at that moment, possibly nothing, in which case values pass through
        // unchanged.
        loadParameterCheckListAsync(context);
    }

    public AuthSession getConnection() {
        return connection;
    }

    /**
     * WebSocket 서버로 메시지를 전송합니다.
     *
     * @param message 서버로 전송할 메시지
     */
    public void sendMessage(final String message, final RequestCallback callback) {
        // The message itself is not logged since its headers carry the access token.
        Logger.d("WebSocketClient", "sendMessage()");

        // The task only calls connect, which queues connectInternal behind it on the same single
        // thread, so the actual write happens later, in sendAfterConnect.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                connectAndSend(message, callback);
            }
        });
    }

    /**
     * 네트워크 연결 상태를 체크합니다.
     *
     * @param context 상위 컨텍스트 객체
     * @return 연결 상태
     */
    boolean isNetworkConnected(Context context) {
        return NetworkManager.isConnected(context);
    }

    /**
     * WebSocket 연결 상태 반환합니다.
     *
     * @return 연결 상태 (연결됨/연결 안 됨)
     */
    public boolean isConnected() {
        // Without a session there is nothing to ask. Otherwise the query takes lock, so it does
        // not run while connect, send or disconnect is using the session.
        if (connection == null) {
            return false;
        }

        synchronized (lock) {
            return connection.isConnected();
        }
    }

    /**
     * Check List 로드 완료 여부를 반환합니다.
     *
     * <p>
     * - Check List 로드가 완료되었는지 여부를 확인합니다.
     * <p>
     *
     * @return Check List 로드 완료 여부
     */
    public boolean isCheckListLoaded() {
        return checkListLoaded;
    }

    /**
     * A URL of WebSocket Session.
     *
     * @return A URL of WebSocket Session.
     */
    public String getUrl() {
        return connection.getUrl();
    }

    /**
     * WebSocket 요청 시 전송할 파라미터에 금지 문자가 포함되어 있는지 확인하는 메소드입니다.
     *
     * @param apiId      호출할 API ID
     * @param parameters 체크할 파라미터
     * @return 금지 문자가 포함된 값은 null 처리된 새로운 파라미터 Map
     */
    Map<String, Object> checkParameters(String apiId, Map<String, Object> parameters) {
        // Always returns a fresh map, never the input, so filtering leaves the ApiRequest's own
        // maps unchanged. Null or empty input gives an empty map, which send still serializes.
        Map<String, Object> newParameters = new HashMap<>();

        if (parameters == null || parameters.isEmpty()) {
            return newParameters;
        }

        for (String parameterName : parameters.keySet()) {
            Object parameterValue = parameters.get(parameterName);

            // Only String values are tested; numbers, lists and other types are copied as they
            // are.
            if (parameterValue instanceof String) {
                // 전달할 파라매터 안에 금지 문자가 포함되어 있는 경우 파라미터 값을 null 처리
                checking:
                for (String keyword : checkingKeywords) {
                    for (String character : invalidCharacters) {
                        // A value is cleared only when both tests hit: it contains some forbidden
                        // character, and the parameter name contains some keyword, matched
                        // literally and ignoring case. For example, with keywords [token] and
                        // characters [&], userToken=a&b becomes null and is reported, while
                        // userToken=ab and memo=a&b are kept.
                        if (((String)parameterValue).contains(character) && Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(parameterName).find()) {
                            String feedback = "The parameter '" + parameterName + "' has a invalid character '" + character + "' : " + parameterValue;
                            Logger.e("WebSocketClient", "Exception when checking request parameters : " + feedback);
                            // runIfNotTestPackage decides, from the context, whether the report is
                            // sent; the log line above is written either way.
                            ExtensionsKt.runIfNotTestPackage(context, () -> reportRequestError(apiId, feedback));
                            parameterValue = null;
                            // The labelled break leaves both loops after the first hit, so each
                            // parameter is reported at most once.
                            break checking;
                        }
                    }
                }
            } else if (parameterValue instanceof Map) {
                try {
                    // Nested maps are filtered recursively into a new map. If that throws,
                    // parameterValue still holds the original nested map, which is kept.
                    parameterValue = checkParameters(apiId, (Map<String, Object>)parameterValue);
                } catch (Exception e) {
                    // DO NOTHING
                }
            }

            // A cleared value is still put under its name as null, so the key stays in the result.
            newParameters.put(parameterName, parameterValue);
        }

        return newParameters;
    }

    /**
     * WebSocket 서버로 접속 시도합니다.
     *
     * @param errorCallback 접속 성공/실패에 대한 처리 결과를 받는 콜백 객체
     */
    public void connect(final ErrorCallback errorCallback) {
        Logger.d("WebSocketClient", "connect()");

        // These are reset on the caller's thread before the attempt is queued. Every connect,
        // including the one each sendMessage makes, therefore starts again from urls[0] with the
        // first timeout.
        this.urlIndex = 0;
        this.retryCount = 0;
        this.reconnecting = false;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                connectInternal(errorCallback);
            }
        });
    }

    /**
     * WebSocket 연결 해제합니다.
     *
     * @param callback 연결 해제에 대한 응답 결과를 받는 콜백 객체
     */
    public void disconnect(final GamebaseCallback callback) {
        Logger.d("WebSocketClient", "disconnect()");

        if (connection != null) {
            synchronized (lock) {
                // The close is requested right away under lock on the caller's thread; only the
                // wait for its result moves to another thread.
                connection.disconnect();
            }
        }

        // With no callback, no one waits for the outcome, so no polling thread is started.
        if (callback == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                disconnectInternal(callback);
            }
        }).start();
    }

    /**
     * WebSocket Session Instance를 생성하기 위한 Helper Builder Class.
     */
    public final static class Builder {
        Context context;
        AuthSession connection;
        List<String> urls;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setConnection(@NonNull AuthSession connection) {
            this.connection = connection;
            return this;
        }

        public Builder setUrls(@NonNull List<String> urls) {
            this.urls = urls;
            return this;
        }

        public WebSocketClient build() {
            // A session left unset defaults to OkHttpWebSocket; the URL list is passed on as
            // given.
            if (connection == null) {
                connection = new OkHttpWebSocket();
            }
            return new WebSocketClient(context, urls, connection);
        }
    }

    /**
     * WebSocket Storage Check List를 업데이트합니다. (Gamebase Launching API에서 전달된 파라미터 체크 목록으로 업데이트)
     *
     * @param launchingInfo Gamebase 초기화를 위해 Launching API에서 다운로드 받은 LaunchingInfo 객체
     */
    public void updateCheckLists(@NonNull LaunchingInfo launchingInfo) {
        // A non-null launching list replaces the current one and sets its updated flag under the
        // list's monitor, the same monitor initializeParameterCheckList takes. In either order the
        // launching list wins: if it lands first, the resource load skips adding, and if it lands
        // second, clear() drops the resource entries. A null list leaves the current entries.
        List<String> invalidCharacterList = launchingInfo.getEncryptionInvalidCharacters();

        if (invalidCharacterList != null) {
            Logger.v("WebSocketClient", "Encryption invalid character list from launching : " + TextUtils2.join(invalidCharacterList));

            synchronized (invalidCharacters) {
                invalidCharacters.clear();
                invalidCharacters.addAll(invalidCharacterList);
                invalidCharactersUpdated = true;
            }
        } else {
            Logger.v("WebSocketClient", "Encryption invalid character list from launching : " + null);
        }

        List<String> encryptionCheckingKeywords = launchingInfo.getEncryptionCheckingKeywords();

        if (encryptionCheckingKeywords != null) {
            Logger.v("WebSocketClient", "Encryption checking keyword list from launching : " + TextUtils2.join(encryptionCheckingKeywords));

            synchronized (checkingKeywords) {
                checkingKeywords.clear();
                checkingKeywords.addAll(encryptionCheckingKeywords);
                checkingKeywordsUpdated = true;
            }
        } else {
            Logger.v("WebSocketClient", "Encryption checking keyword list from launching : " + null);
        }
    }

    /**
     * WebSocket 재연결 워킹 시 콜백 설정합니다.
     *
     * @param listener WebSocket 재접속 시 발생하는 상태(Opend/Error/Clased)에 대한 콜백 객체
     */
    public void setReconnectListener(@NonNull com.pridalio.android.gamebase.websocket2.WebSocketEventListener listener) {
        reconnectListener = listener;
    }

    /**
     * WebSocket API 요청 시 네트워크 호출하기 위한 메소드입니다.
     *
     * @param apiRequest 요청 데이터 객체
     * @param callback   API 호출에 대한 응답 결과를 받는 콜백 객체
     */
    public void send(@NonNull final ApiRequest apiRequest, final RequestCallback callback) {
        Logger.d("WebSocketClient", "send()");

        final String deviceModel = GamebaseSystemInfo.getInstance().getDeviceModel();

        // A missing device model, including the literal text "null", fails the request at once
        // through the callback, before anything is registered or queued.
        if (TextUtils2.isNullOrEmpty(deviceModel) || "null".equals(deviceModel)) {
            if (callback != null) {
                callback.onResult(connection, null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.websocket.WebSocketClient", GamebaseError.INVALID_PARAMETER, "'deviceModel' is empty!"));
            }

            return;
        }

        // getLoggedInInfo returns the request's random transaction id. Registering the callback
        // under it before the message is queued lets handleResponse find it when a reply carrying
        // that id arrives. A null callback is not registered, so any reply to that request is
        // logged as unmatched.
        String loggedInInfo = apiRequest.getLoggedInInfo();
        if (callback != null) {
            pendingRequests.put(loggedInInfo, callback);
        }

        JSONObject jsonObject = new JSONObject();
        String apiId = apiRequest.getApiId();
        Map<String, Object> headers = apiRequest.getHeaders();
        // A parameter holding a forbidden character is sent as null rather than failing the
        // request.
        Map<String, Object> parameters = checkParameters(apiId, apiRequest.getParameters());
        Map<String, Object> payload = checkParameters(apiId, apiRequest.getPayload());

        // When the request has no headers, a local map is used and never stored back.
        if (headers == null) {
            headers = new HashMap<>();
        }

        // The id used as the pendingRequests key goes out in this header.
        headers.put("X-TCGB-Transaction-Id", apiRequest.getLoggedInInfo());

        try {
            jsonObject.putOpt("productId", apiRequest.getProductId());
            jsonObject.putOpt("apiId", apiId);
            jsonObject.putOpt("version", apiRequest.getVersion());
            jsonObject.putOpt("appId", apiRequest.getAppId());
            jsonObject.putOpt("parameters", JsonUtil.toJSONObject(parameters));
            jsonObject.putOpt("headers", JsonUtil.toJSONObject(headers));
            // parameters and headers are nested as JSON objects, while payload is embedded as a
            // JSON string.
            jsonObject.putOpt("payload", JsonUtil.toJSONString(payload));

            // This only queues the message, so send returns before the connection is made or the
            // message is written.
            sendMessage(jsonObject.toString(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
            // The entry registered above is removed so this failure is reported once, here, and
            // not again by a later disconnect.
            pendingRequests.remove(loggedInInfo);

            if (callback != null) {
                callback.onResult(connection, null, GamebaseError.newError("com.pridalio.android.gamebase.websocket.WebSocketClient", GamebaseError.INVALID_JSON_FORMAT, e));
            }
        }
    }

    private void connectInternal(ErrorCallback callback) {
        try {
            // Each early return below pairs this with exit(). The path that starts a connection
            // does not call exit(); its result comes back through the listener's notifyClosed
            // calls. An interrupt is printed and the checks still run.
            connectGate.enter();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (isConnected()) {
            Logger.d("WebSocketClient", "[" + connection.getUrl() + "] The socket is already connected.");
            if (callback != null) {
                // An already open socket is reported as onFailure with a null error. For the
                // callback made in connectAndSend, that null means success, so the queued message
                // is sent at once.
                callback.onFailure(connection, null);
            }

            connectGate.exit();
            return;
        }

        // Network loss and background both report error 110, the same code newRequestError uses
        // for non-timeout failures.
        if (isNetworkConnected(context) == false) {
            Logger.d("WebSocketClient", "[" + connection.getUrl() + "] The network is not connected.");
            if (callback != null) {
                callback.onFailure(connection, GamebaseError.newError("com.pridalio.android.gamebase.websocket.WebSocketClient", 110));
            }

            connectGate.exit();
            return;
        }

        if (isInBackground()) {
            Logger.d("WebSocketClient", "[" + connection.getUrl() + "] The application is in background.");
            if (callback != null) {
                callback.onFailure(connection, GamebaseError.newError("com.pridalio.android.gamebase.websocket.WebSocketClient", 110));
            }

            connectGate.exit();
            return;
        }

        // Only urls[0] is checked here; an empty URL list fails with 9999 instead of being tried.
        if (isUrlIndexInvalid(0)) {
            String errorMessage = "[" + connection.getUrl() + "] The url index is invalid. (" + 0 + ")";
            Logger.w("WebSocketClient", errorMessage);

            if (callback != null) {
                callback.onFailure(connection, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.websocket.WebSocketClient", 9999, errorMessage));
            }

            connectGate.exit();
            return;
        }

        Logger.d("WebSocketClient", "connect(" + 0 + ")");

        if (callback != null) {
            // The callback is handed to the gate rather than called here, so the caller learns the
            // outcome when the listener reports it through notifyClosed.
            connectGate.setCallback(callback);
        }

        synchronized (lock) {
            // The first try always uses urls[0] with the first timeout, 4000 ms by default; later
            // tries are made by retryConnect.
            connection.connect(urls.get(0), retryDelays.get(0));
        }
    }

    private void disconnectInternal(GamebaseCallback callback) {
        int timeout = 2000;
        int interval = 100;

        // Polls every 100 ms for up to 2000 ms, so at most 20 checks, stopping early once the
        // session reports closed.
        while (timeout > 0 && isConnected()) {
            try {
                Thread.sleep(interval);
            } catch (InterruptedException ignored) {
            }

            timeout -= interval;
        }

        if (isConnected()) {
            // A session still open after the wait gets onDisconnected fired by hand with code 999,
            // which fails every pending request; the callback then gets a 999 error.
            connectionListener.onDisconnected(connection, 999, "Can't close invalid websocket!");
            callback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.websocket.WebSocketClient", 999, "Can't close invalid websocket!"));
            return;
        }

        // Null means the session closed within the wait.
        callback.onCallback(null);
    }

    private boolean isRetryIndexOutOfRange(int index) {
        // With the default three delays, valid retry indexes are 0 to 2, so retryCount 3 sends
        // onError on to the next URL.
        return index < 0 || index >= retryDelays.size();
    }

    private void initializeParameterCheckList(Context context) {
        try {
            // Reads an encrypted text resource, decrypts it with AES using a fixed key, and parses
            // the JSON into LaunchingInfo, so the same getters as for the launching response
            // supply the two lists.
            LaunchingInfo launchingInfo = ValueObject.fromJson(EncryptUtilKt.decryptAes(
                    StringLoaderFactory.Companion.createLoader(GamebaseStringSourceType.FILE).loadString(context, "defaultrequestparameterschecklist.txt", true),
                    new String(EncryptHelperKt.decodeHex("6b33363524255e325a65"), "UTF-8")
            ), LaunchingInfo.class);

            List<String> invalidCharacterList = launchingInfo.getEncryptionInvalidCharacters();

            Logger.printLogBeforeInitialize(2, "WebSocketClient", "Encryption invalid character list from resource : " + TextUtils2.join(invalidCharacterList));

            synchronized (invalidCharacters) {
                // The resource lists are added to the current contents unless launching has
                // already replaced them. This can run at the same time as updateCheckLists.
                if (!invalidCharactersUpdated) {
                    invalidCharacters.addAll(invalidCharacterList);
                }
            }

            List<String> encryptionCheckingKeywords = launchingInfo.getEncryptionCheckingKeywords();

            Logger.printLogBeforeInitialize(2, "WebSocketClient", "Encryption checking keyword list from resource : " + TextUtils2.join(encryptionCheckingKeywords));

            synchronized (checkingKeywords) {
                // Same rule as above, checked separately, so one list can come from launching and
                // the other from the resource.
                if (!checkingKeywordsUpdated) {
                    checkingKeywords.addAll(encryptionCheckingKeywords);
                }
            }
        } catch (Exception e) {
            // Any failure, from a missing file to bad JSON, is only logged. Entries added before
            // the failure stay, and the client works with whatever the lists hold.
            Logger.printLogBeforeInitialize(5, "WebSocketClient", "initializeParameterCheckList failed : " + e.getMessage());
        }

        // Set on both paths, so it signals that loading ended, not that it succeeded.
        checkListLoaded = true;
    }

    private boolean isInBackground() {
        return ActivityLifecycleTracker.isInBackground();
    }

    private boolean isUrlIndexInvalid(int index) {
        // Used for both the first connect and retries; a negative index is the only case it
        // catches that hasNoMoreUrls does not.
        return index < 0 || index >= urls.size();
    }

    private GamebaseException newRequestError(String callerClassName, Exception e) {
        GamebaseException error;

        // A socket timeout maps to 101, and every other failure, null included, maps to 110. The
        // trackingTime extra records when the error was built.
        if (e instanceof SocketTimeoutException) {
            error = GamebaseError.newError(callerClassName, 101, e);
        } else {
            error = GamebaseError.newError(callerClassName, 110, e);
        }

        error.putExtra("trackingTime", String.valueOf(System.currentTimeMillis()));

        return error;
    }

    static List<Long> createRetryDelays(long retryMaxMillis, int retryCount) {
        List<Long> delays = new ArrayList<>();
        for (int i = 0; i < retryCount; i++) {
            // Each timeout doubles the one before: for 4000 ms and 3, the list is 4000, 8000,
            // 16000, with retryMaxMillis as the first value.
            delays.add((long)Math.pow(2, i) * retryMaxMillis);
        }

        return delays;
    }

    private static Unit reportRequestError(String apiId, String message) {
        GamebaseInternalReportKt.reportErrorWithException(
                "WebSocket.request(" + apiId + ")",
                message,
                new GamebaseException(
                        "com.pridalio.android.gamebase.websocket.WebSocketClient",
                        33,
                        message));
        // Returns Unit so it can be the body of the Kotlin function that runIfNotTestPackage
        // takes; the reported exception uses code 33.
        return Unit.INSTANCE;
    }

    private void loadParameterCheckListAsync(Context context) {
        // Uses a plain thread, not the executor, so reading and decrypting the resource never
        // delays connects or sends.
        new Thread(() -> initializeParameterCheckList(context)).start();
    }

    private void notifyAllRequestsDisconnected(Exception e) {
        int size = 0;
        Set<String> keys = null;

        synchronized (pendingRequests) {
            size = pendingRequests.size();
            // keySet of the ConcurrentHashMap is a live view, not a copy. Iterating it while
            // entries are removed is allowed, and size is only a snapshot for the log.
            keys = pendingRequests.keySet();
        }

        Logger.d("WebSocketClient", "notifyDisconnectedAllRequests: " + size);

        for (String key : keys) {
            RequestCallback callback = null;

            // Each key is removed under the monitor before its callback runs, so a reply or
            // connect failure racing with this cannot deliver the same callback a second time.
            synchronized (pendingRequests) {
                if (pendingRequests.containsKey(key)) {
                    callback = pendingRequests.remove(key);
                }
            }

            if (callback != null) {
                // Each callback gets its own error from newRequestError: 101 for a timeout, 110
                // otherwise.
                callback.onResult(connection, null, newRequestError("com.pridalio.android.gamebase.websocket.WebSocketClient", e));
            }
        }
    }

    private void connectAndSend(String message, RequestCallback callback) {
        // Runs on the executor. connect resets the retry position and queues connectInternal
        // behind this task; the lambda is the ErrorCallback that connectInternal calls directly or
        // hands to the gate.
        connect((authSession, exception) -> sendAfterConnect(message, callback, authSession, exception));
    }

    private void sendAfterConnect(String message, RequestCallback callback, AuthSession authSession, GamebaseException exception) {
        // A null error means the socket is open, so the message is written under lock; the reply
        // is matched later in handleResponse.
        if (exception == null) {
            synchronized (lock) {
                connection.send(message);
            }

            return;
        }

        boolean registered;
        synchronized (pendingRequests) {
            // values().remove takes out one entry holding this callback, if any is left. If a
            // disconnect or reply already took it, nothing is reported here, so the caller never
            // hears twice.
            registered = pendingRequests.values().remove(callback);
        }
        if (registered) {
            callback.onResult(authSession, null, exception);
        }
    }

    private boolean hasNoMoreUrls(int index) {
        // Unlike isUrlIndexInvalid, this ignores negative indexes. retryConnect checks it first,
        // so going past the last URL is reported as running out of URLs.
        return index >= urls.size();
    }
}
