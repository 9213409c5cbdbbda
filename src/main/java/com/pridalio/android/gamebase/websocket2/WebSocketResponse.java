/*
 * Parses one websocket server reply, given as JSON text, in the constructor and stores every part
 * in final fields that the getters then return. The header's isSuccessful, resultCode and
 * resultMessage are required. Every other header part (traceError, authPolicy, transactionId,
 * serverPush) and top-level part (result, popup, transfer, solvaLixWeb, gameNotice, errorExtras)
 * is optional: it becomes null or false when absent or of the wrong type, except errorExtras,
 * which becomes an empty object. createExceptionWithCause turns the stored reply into a
 * GamebaseException with tracking extras. The two auth policy checks read the authPolicy map and
 * fall back to fixed defaults.
 */
package com.pridalio.android.gamebase.websocket2;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseInternalReportKt;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.resource.ThrowableJsonKt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketResponse {

    public static final String KEY_RESULT_CODE = "resultCode";
    public static final String KEY_RESULT_MESSAGE = "resultMessage";
    public static final String KEY_TRACE_ERROR = "traceError";
    public static final String KEY_THROW_POINT = "throwPoint";
    public static final String KEY_TRACKING_TIME = "trackingTime";

    public static final boolean FLAG_TRUE = true;
    public static final boolean FLAG_FALSE = false;
    public static final String KEY_RESULT = "result";
    public static final String KEY_POPUP = "popup";
    public static final String KEY_AUTH_POLICY = "authPolicy";
    public static final String KEY_RESET_LAST_LOGGED_IN_PROVIDER = "resetLastLoggedInProvider";
    public static final String KEY_RESET_AUTH_TOKEN = "resetAuthToken";


    /**
     * Kept as given. toString returns it, and createExceptionWithCause parses it again to build
     * report extras.
     */
    private final String rawJson;

    private final boolean successful;
    private final int resultCode;
    private final String resultMessage;
    /**
     * Null when the header has no traceError object. createExceptionWithCause relies on the lookup
     * failing in that case to take its fallback branch.
     */
    private final Map traceError;
    private final Map authPolicy;

    /**
     * Null when the header has no transactionId string.
     */
    private final String transactionId;

    /**
     * Push 정보
     */
    private final String pushType;
    private final String pushVersion;
    private final String pushStamp;
    private final boolean disconnect;
    private final boolean stopHeartbeat;
    private final boolean popup;
    private final boolean logout;
    /**
     * True only when all seven serverPush fields were read. Otherwise every push field keeps its
     * default of null or false.
     */
    private final boolean pushValid;

    private final String result;
    private final Map popupMap;
    private final Map transfer;
    private final String solvaLixWeb;
    private final String gameNotice;

    /**
     * Never null after construction, so createExceptionWithCause can iterate its keys without a
     * check.
     */
    private final JSONObject errorExtras;

    private JSONObject getErrorExtras() {
        return this.errorExtras;
    }

    /**
     * Same as createExceptionWithCause with a null cause.
     */
    public GamebaseException createException(@NonNull final String domain, final String clientCode) {
        return createExceptionWithCause(domain, clientCode, null);
    }

    /**
     * productId comes from traceError. A null traceError or a non-String productId throws, which
     * reports an internal event and uses the fallback id. A traceError with no productId key gives
     * a null productId without any report.
     */
    public GamebaseException createExceptionWithCause(@NonNull final String domain, String clientCode, Throwable cause) {
        String productId;
        try {
            Map traceError = getTraceError();
            productId = (String) traceError.get("productId");
        } catch (Exception e) {
            JSONObject extras;
            try {
                // The constructor already parsed this text, so this normally succeeds. An empty
                // object is the fallback.
                extras = new JSONObject(this.toString());
            } catch (JSONException ex) {
                extras = new JSONObject();
            }

            if (cause != null) {
                try {
                    // The cause is serialized only into the report extras. A failure here drops it
                    // without stopping the report.
                    extras.put("WebSocketResponse.newClientError.cause", ThrowableJsonKt.throwableToJsonString(cause));
                } catch (Exception ignored) {
                }
            }
            String errorMsg = String.format("'%s' key is not exist in websocket response.", KEY_TRACE_ERROR);
            GamebaseInternalReportKt.reportEvent("WebSocketResponse", "TraceErrorNotExist", GamebaseError.newError(
                    "Gamebase Server", GamebaseError.SERVER_UNKNOWN_ERROR, new IllegalArgumentException(errorMsg, e)), extras);
            // Fixed fallback product id used when the traceError lookup fails.
            productId = "TraceErrorNotExist";
        }

        int resultCode = getResultCode();
        // A null clientCode is replaced by an empty string before it is passed to
        // newClientErrorCode.
        if (clientCode == null) {
            clientCode = "";
        }
        // The inner exception carries the server's productId, resultCode and message. It is then
        // wrapped under the caller's domain with a code built from resultCode and clientCode.
        GamebaseException gamebaseException = new GamebaseException(productId, resultCode, getResultMessage(), cause);
        gamebaseException = GamebaseError.newError(domain, GamebaseError.newClientErrorCode(resultCode, clientCode), gamebaseException);

        Map extras = new HashMap();
        extras.put("transactionId", getTransactionId());

        // Defaults to the current time. The errorExtras value replaces it only when it is stored
        // as a Long. A missing key or any other type leaves the default in place.
        long trackingTime = System.currentTimeMillis();
        try {
            trackingTime = (Long) getErrorExtras().get("trackingTime");
        } catch (Exception e) {
        }
        extras.put("trackingTime", "" + trackingTime);

        // Copies only the entries whose value is a JSON object, as JSON text. Strings and numbers
        // fail getJSONObject and are skipped. As a result, the trackingTime string set above is
        // overwritten only if that entry is itself an object.
        JSONObject errorExtras = getErrorExtras();
        Iterator<String> keys = errorExtras.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                extras.put(key, (errorExtras.getJSONObject(key)).toString());
            } catch (JSONException e) {
            }
        }

        gamebaseException.putExtras(extras);

        return gamebaseException;
    }

    /**
     * Throws JSONException when rawJson is not a JSON object, or when the header or any of its
     * three required fields is missing or of the wrong type. No other part can make construction
     * fail.
     */
    public WebSocketResponse(@NonNull String rawJson) throws JSONException {
        JSONObject root = new JSONObject(rawJson);

        // Header
        JSONObject headerJson = root.getJSONObject("header");
        successful = headerJson.getBoolean("isSuccessful");
        resultCode = headerJson.getInt("resultCode");
        resultMessage = headerJson.getString("resultMessage");

        Map traceError = null;
        try {
            traceError = JsonUtil.toMap(headerJson.getJSONObject(KEY_TRACE_ERROR));
        } catch (Exception ignore) {
        }
        this.traceError = traceError;

        Map authPolicy = null;
        try {
            authPolicy = JsonUtil.toMap(headerJson.getJSONObject(KEY_AUTH_POLICY));
        } catch (Exception ignore) {
        }
        this.authPolicy = authPolicy;

        this.rawJson = rawJson;

        String transactionIdString = null;
        try {
            transactionIdString = headerJson.getString("transactionId");
        } catch (JSONException ignore) {
        }
        transactionId = transactionIdString;

        // Push
        String tmpPushType = null;
        String tmpPushVersion = null;
        String tmpPushStamp = null;
        boolean tmpPushDisconnect = false;
        boolean tmpPushStopHeartBeat = false;
        boolean tmpPushPopup = false;
        boolean tmpPushLogout = false;
        boolean tmpPushValid = false;
        // A serverPush block holding type, version and stamp but no logout still assigns those
        // three before the throw. The catch then clears them, so a partly filled push never leaks
        // out.
        try {
            JSONObject serverPush = headerJson.getJSONObject("serverPush");
            tmpPushType = serverPush.getString("type");
            tmpPushVersion = serverPush.getString("version");
            tmpPushStamp = serverPush.getString("stamp");
            tmpPushDisconnect = serverPush.getBoolean("disconnect");
            tmpPushStopHeartBeat = serverPush.getBoolean("stopHeartbeat");
            tmpPushPopup = serverPush.getBoolean("popup");
            tmpPushLogout = serverPush.getBoolean("logout");
            tmpPushValid = true;
            // Push에 아무 설정도 안되어있으면 위의 모든 JSON 값이 없으므로 invalid 로 판단합니다.
        } catch (JSONException ignore) {
            // 하나라도 없으면 모든 Push 값을 초기화합니다.
            tmpPushType = null;
            tmpPushVersion = null;
            tmpPushStamp = null;
            tmpPushDisconnect = false;
            tmpPushStopHeartBeat = false;
            tmpPushPopup = false;
            tmpPushLogout = false;
            tmpPushValid = false;
        }
        pushType = tmpPushType;
        pushVersion = tmpPushVersion;
        pushStamp = tmpPushStamp;
        disconnect = tmpPushDisconnect;
        stopHeartbeat = tmpPushStopHeartBeat;
        popup = tmpPushPopup;
        logout = tmpPushLogout;
        pushValid = tmpPushValid;

        String tmpResult = null;
        Map tmpPopup = null;
        Map tmpTransfer = null;
        String tmpSolvaLixWeb = null;
        String tmpGameNotice = null;

        try {
            // org.json getString coerces non-string values, so an object or number under "result"
            // is kept as its text. Only an absent key leaves result null. The same applies to
            // solvaLixWeb and gameNotice.
            tmpResult = root.getString(KEY_RESULT);
        } catch (Exception ignore) {
        }

        // popup and transfer are kept only when the value is a JSON object; anything else leaves
        // them null.
        try {
            tmpPopup = JsonUtil.toMap(root.getJSONObject(KEY_POPUP));
        } catch (Exception ignore) {
        }

        try {
            tmpTransfer = JsonUtil.toMap(root.getJSONObject("transfer"));
        } catch (Exception ignore) {
        }

        try {
            tmpSolvaLixWeb = root.getString("solvaLixWeb");
        } catch (Exception ignore) {
        }

        try {
            tmpGameNotice = root.getString("gameNotice");
        } catch (Exception ignore) {
        }

        result = tmpResult;
        popupMap = tmpPopup;
        transfer = tmpTransfer;
        solvaLixWeb = tmpSolvaLixWeb;
        gameNotice = tmpGameNotice;

        // A missing or non-object errorExtras ends up as an empty object.
        JSONObject errorExtras = null;
        try {
            errorExtras = root.getJSONObject("errorExtras");
            if (errorExtras == null) {
                errorExtras = new JSONObject();
            }
        } catch (Exception ignore) {
            errorExtras = new JSONObject();
        }
        this.errorExtras = errorExtras;
    }

    /**
     * Null when the header had no authPolicy object. The two auth policy checks below supply
     * defaults in that case.
     */
    public Map<String, Object> getAuthPolicy() {
        return authPolicy;
    }

    public String getGameNotice() {
        return gameNotice;
    }

    public String getSolvaLixWeb() {
        return solvaLixWeb;
    }

    /**
     * Null unless the reply's top level held a popup object. The push popup flag is read
     * separately through isPopup.
     */
    public Map<String, Object> getPopup() {
        return popupMap;
    }

    public String getRawJson() {
        return rawJson;
    }

    public String getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getPushStamp() {
        return pushStamp;
    }

    public String getPushType() {
        return pushType;
    }

    public String getPushVersion() {
        return pushVersion;
    }

    /**
     * May be null; see createExceptionWithCause for how that case is handled.
     */
    public Map<String, Object> getTraceError() {
        return traceError;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Map<String, Object> getTransfer() {
        return transfer;
    }

    /**
     * When false, the push type, version and stamp getters return null, and the push flag getters
     * return false.
     */
    public boolean isPushValid() {
        return pushValid;
    }

    public boolean isDisconnect() {
        return disconnect;
    }

    public boolean isLogout() {
        return logout;
    }

    /**
     * Returns the unparsed reply text, which createExceptionWithCause parses back into report
     * extras.
     */
    @Override
    public String toString() {
        return rawJson;
    }

    public boolean isPopup() {
        return popup;
    }

    public boolean isStopHeartbeat() {
        return stopHeartbeat;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /**
     * resetAuthToken 값을 반환합니다.<br>
     * Returns resetAuthToken value.<br>
     *
     * @return 기본값은 true 입니다. Default is true.<br>
     */
    public boolean isResetAuthToken() {
        // The policy's value is used only when the key is present. For example, {"resetAuthToken":
        // false} gives false, while a missing authPolicy or key gives true.
        if (authPolicy != null && authPolicy.containsKey(KEY_RESET_AUTH_TOKEN)) {
            return (Boolean) authPolicy.get(KEY_RESET_AUTH_TOKEN);
        }
        return true;
    }

    /**
     * resetLastLoggedInProvider 값을 반환합니다.<br>
     * Returns resetLastLoggedInProvider value.<br>
     *
     * @return 기본값은 false 입니다. Default is false.<br>
     */
    public boolean isResetLastLoggedInProvider() {
        // Same lookup as isResetAuthToken but with a default of false. For example,
        // {"resetLastLoggedInProvider": true} gives true.
        if (authPolicy != null && authPolicy.containsKey(KEY_RESET_LAST_LOGGED_IN_PROVIDER)) {
            return (Boolean) authPolicy.get(KEY_RESET_LAST_LOGGED_IN_PROVIDER);
        }
        return false;
    }
}
