/*
 * Sends launching and launching-status requests over the shared web socket singleton and turns
 * each reply into a callback result. Both request methods read the user id, last update time and
 * auth token from the optional LaunchingParams provider, and the server API version and app id
 * from the system info singleton. Each then registers a lambda that routes the reply to a static
 * handler. handleLaunchingResponse decrypts the payload with the app id before parsing it, while
 * handleStatusResponse parses the raw JSON directly and keeps only its status. Each handler passes
 * a null exception only on success, and a null value otherwise.
 */
package app.launching2;

import auth.session.AuthSession;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.ValidationUtil;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.resource.TextUtils2;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.websocket2.RequestCallback;
import com.pridalio.android.gamebase.websocket2.WebSocketResponse;
import com.pridalio.android.gamebase.util.EncryptUtilKt;
import com.pridalio.android.gamebase.z0.GetLaunchingRequest;
import com.pridalio.android.gamebase.z0.GetLaunchingStatusRequest;

public final class LaunchingClient {
    /**
     * Optional; while null, requests go out with a null user id, a zero last update time and a
     * null auth token.
     */
    private LaunchingParams provider;

    /**
     * Each request method reads this field once at its start, so a new provider affects only
     * requests made afterwards.
     */
    public void setProvider(@NonNull LaunchingParams provider) {
        this.provider = provider;
    }

    public void requestLaunching(final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("LaunchingClient", "requestGetLaunching()");
        String userId = null;
        // Read once into a local so every value in this request comes from the same provider, even
        // if setProvider runs meanwhile.
        LaunchingParams launchingParams = this.provider;
        if (launchingParams != null) {
            userId = launchingParams.getUserId();
        }
        long lastUpdateTime = 0;
        if (launchingParams != null) {
            lastUpdateTime = launchingParams.getLastUpdateTime();
        }
        String serverApiVersion = GamebaseSystemInfo.getInstance().getServerApiVersion();
        // Final so the response lambda can capture it: the app id sent in the request is the one
        // later used to decrypt the reply.
        final String appId = GamebaseSystemInfo.getInstance().getAppId();
        GetLaunchingRequest request = new GetLaunchingRequest(userId, lastUpdateTime, serverApiVersion, appId, launchingParams != null ? launchingParams.getAuthToken() : null);
        // Runs when the socket answers and forwards the reply, the caller's callback and the
        // captured app id to handleLaunchingResponse.
        RequestCallback requestCallback = (authSession, webSocketResponse, gamebaseException) ->
                LaunchingClient.handleLaunchingResponse(callback, appId, authSession, webSocketResponse, gamebaseException);
        GamebaseWebSocket.getInstance().request(request, requestCallback);
    }

    public void requestLaunchingStatus(final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d("LaunchingClient", "requestGetLaunchingStatus()");
        // Unlike requestLaunching, this lambda captures no app id, because the status reply is
        // parsed without decryption.
        RequestCallback requestCallback = (authSession, webSocketResponse, gamebaseException) ->
                LaunchingClient.handleStatusResponse(callback, authSession, webSocketResponse, gamebaseException);
        String userId = null;
        LaunchingParams launchingParams = this.provider;
        if (launchingParams != null) {
            userId = launchingParams.getUserId();
        }
        long lastUpdateTime = 0;
        if (launchingParams != null) {
            lastUpdateTime = launchingParams.getLastUpdateTime();
        }
        String serverApiVersion = GamebaseSystemInfo.getInstance().getServerApiVersion();
        String appId = GamebaseSystemInfo.getInstance().getAppId();
        GetLaunchingStatusRequest launchingStatusRequest = new GetLaunchingStatusRequest(userId, lastUpdateTime, serverApiVersion, appId, launchingParams != null ? launchingParams.getAuthToken() : null);
        GamebaseWebSocket.getInstance().request(launchingStatusRequest, requestCallback);
    }

    /**
     * With no transport exception the response must be non-null. A successful reply is parsed as a
     * full LaunchingInfo and only its status is kept. A failed reply becomes an exception tagged
     * with the getLaunchingStatus API name. Example: a transport error skips parsing and reaches
     * the callback as (null, error).
     */
    private static void handleStatusResponse(GamebaseDataCallback<LaunchingStatus> callback, AuthSession session, WebSocketResponse response, GamebaseException exception) {
        LaunchingStatus launchingStatus = null;
        if (exception == null) {
            ValidationUtil.checkNotNull(response, "response");
            if (response.isSuccessful()) {
                Logger.v("LaunchingClient", "Request getLaunchingStatus successful.");
                LaunchingInfo launchingInfo = ValueObject.fromJson(response.getRawJson(), LaunchingInfo.class);
                launchingStatus = launchingInfo.getStatus();
            } else {
                Logger.v("LaunchingClient", "Request getLaunchingStatus failed (" + response.getRawJson() + ")");
                exception = response.createException("com.pridalio.android.gamebase.launching.LaunchingClient", "getLaunchingStatus");
            }
        }
        // A null callback still lets the logging and parsing happen, but the result is dropped.
        if (callback != null) {
            callback.onCallback(launchingStatus, exception);
        }
    }

    /**
     * Runs a chain of guards, each of which reports (null, error) and returns: transport
     * exception, unsuccessful reply, empty raw data, empty decrypted data, null parsed object, or
     * a NullPointerException while parsing. Only a reply that passes all six reaches the final
     * (info, null) callback.
     */
    private static void handleLaunchingResponse(GamebaseDataCallback<LaunchingInfo> callback, String appId, AuthSession session, WebSocketResponse response, GamebaseException exception) {
        if (exception != null) {
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            return;
        }
        // Past the exception check, the socket must have supplied a response.
        ValidationUtil.checkNotNull(response, "response");
        if (!response.isSuccessful()) {
            Logger.w("LaunchingClient", "Request getLaunching failed (" + response.getRawJson() + ")");
            // The server's failure is converted under the getLaunching API name, so it is tagged
            // differently from a status-request failure.
            GamebaseException responseException = response.createException("com.pridalio.android.gamebase.launching.LaunchingClient", "getLaunching");
            if (callback != null) {
                callback.onCallback(null, responseException);
            }
            return;
        }
        String responseData = response.getRawJson();
        // Empty raw data and empty decrypted data both map to SERVER_UNKNOWN_ERROR, while the
        // parse failures below use INVALID_JSON_FORMAT.
        if (TextUtils2.isNullOrEmpty(responseData)) {
            Logger.w("LaunchingClient", "Request getLaunching failed. The raw responseData is empty!");
            GamebaseException emptyDataException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.launching.LaunchingClient", GamebaseError.SERVER_UNKNOWN_ERROR, "Request getLaunching failed. The raw responseData is empty!");
            if (callback != null) {
                callback.onCallback(null, emptyDataException);
            }
            return;
        }
        Logger.v("LaunchingClient", "Launching response data : " + responseData);
        // The launching payload is decrypted with the app id.
        String launchingInfoJson = EncryptUtilKt.decryptLaunchingSecureData(responseData, appId);
        // An empty decryption result is caught here, before fromJson sees it.
        if (TextUtils2.isNullOrEmpty(launchingInfoJson)) {
            Logger.w("LaunchingClient", "Request getLaunching failed. The decrypted launching data is empty!");
            GamebaseException emptyJsonException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.launching.LaunchingClient", GamebaseError.SERVER_UNKNOWN_ERROR, "Request getLaunching failed. The decrypted launching data is empty!");
            if (callback != null) {
                callback.onCallback(null, emptyJsonException);
            }
            return;
        }
        Logger.v("LaunchingClient", "Decrypted Launching JSON : " + launchingInfoJson);
        LaunchingInfo launchingInfo;
        // Only NullPointerException is caught; any other exception from fromJson propagates out of
        // this handler.
        try {
            launchingInfo = ValueObject.fromJson(launchingInfoJson, LaunchingInfo.class);
            // A null result from fromJson is reported like a parse exception, with
            // INVALID_JSON_FORMAT.
            if (launchingInfo == null) {
                Logger.w("LaunchingClient", "Request getLaunching failed. The launchingInfo VO is null!");
                GamebaseException nullInfoException = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.launching.LaunchingClient", GamebaseError.INVALID_JSON_FORMAT, "Request getLaunching failed. The launchingInfo VO is null!");
                if (callback != null) {
                    callback.onCallback(null, nullInfoException);
                    return;
                }
                return;
            }
        } catch (NullPointerException e) {
            Logger.w("LaunchingClient", "Request getLaunching failed (" + e.getMessage() + ")");
            GamebaseException parseException = GamebaseError.newError("com.pridalio.android.gamebase.launching.LaunchingClient", GamebaseError.INVALID_JSON_FORMAT, e);
            if (callback != null) {
                callback.onCallback(null, parseException);
            }
            return;
        }
        Logger.d("LaunchingClient", "Request getLaunching successful.");
        if (callback != null) {
            callback.onCallback(launchingInfo, null);
        }
    }
}
