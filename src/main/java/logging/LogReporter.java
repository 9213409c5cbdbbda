/*
 * Static helpers that build a flat parameter map from push-related fields and hand it to LogSender
 * under a fixed tag. Every public method funnels into logEvent. The IfEnabled variants first check
 * SdkSettings.isEnabled() and drop the event when it is off. The Info-named helpers send at
 * LogLevel.ERROR. logRequestEvent and logOldTokenEvent pack their extra fields into the extras map
 * before calling the enabled-checking path.
 */
package logging;

import app.logger.LogLevel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import core.SdkSettings;

import reporter.LogSender;

import java.util.HashMap;
import java.util.Map;

public abstract class LogReporter {

    /**
     * Builds the parameter map and sends it under the "cynovio-push" tag. Keys put later
     * overwrite earlier ones.
     */
    public static void logEvent(Context context, LogLevel logLevel, String action, String message, String pushType, String userID, String token, Map extras, Throwable throwable) {
        // Optional fields are added only when present, so an absent value leaves its key out
        // rather than mapping to null; action is always put, even when it is null.
        final Map params2 = new HashMap();
        if (!TextUtils.isEmpty(pushType)) {
            params2.put("pushType", pushType);
        }
        if (token != null) {
            params2.put("token", token);
        }
        if (extras != null) {
            params2.putAll(extras);
        }
        if (throwable != null) {
            final String trace = Log.getStackTraceString(throwable);
            // Uses the full stack trace, falling back to throwable.toString() when
            // getStackTraceString returns an empty string.
            params2.put("throwable", TextUtils.isEmpty(trace) ? throwable.toString() : trace);
        }
        params2.put("action", action);
        if (userID != null) {
            params2.put("userID", userID);
        }
        // Extras are applied a second time after action and userID, so an extras entry keyed
        // "action" or "userID" replaces those values.
        if (extras != null) {
            params2.putAll(extras);
        }
        LogSender.getInstance(context).log("cynovio-push", logLevel, message, params2);
    }

    public static void logInfoEvent(Context context, String action, String message, String pushType, String userID, String token, Map extras, Throwable throwable) {
        // Despite the Info name, the event is sent at LogLevel.ERROR and without the SdkSettings
        // check.
        logEvent(context, LogLevel.ERROR, action, message, pushType, userID, token, extras, throwable);
    }

    public static void logInfoEventSimple(Context context, String action, String message, Map extras, Throwable throwable) {
        logInfoEvent(context, action, message, null, null, null, extras, throwable);
    }

    public static void logEventIfEnabled(Context context, LogLevel logLevel, String action, String message, String pushType, String userID, String token, Map extras, Throwable throwable) {
        // When the SDK is disabled the event is dropped silently and nothing reaches LogSender.
        if (!SdkSettings.isEnabled()) {
            return;
        }
        logEvent(context, logLevel, action, message, pushType, userID, token, extras, throwable);
    }

    public static void logInfoEventIfEnabled(Context context, String action, String message, String pushType, String userID, String token, Map extras, Throwable throwable) {
        logEventIfEnabled(context, LogLevel.ERROR, action, message, pushType, userID, token, extras, throwable);
    }

    public static void logInfoEventIfEnabledSimple(Context context, String action, String message, Map extras, Throwable throwable) {
        logInfoEventIfEnabled(context, action, message, null, null, null, extras, throwable);
    }

    public static void logRequestEvent(Context context, String action, String message, String pushType, String userID, String token, String requestUrl, String requestBody, String responseBody, Throwable throwable) {
        final Map map = new HashMap();
        // requestUrl and requestBody are put even when null, while responseBody is added only when
        // non-null; the event goes at ERROR level through the enabled check.
        map.put("requestUrl", requestUrl);
        map.put("requestBody", requestBody);
        if (responseBody != null) {
            map.put("responseBody", responseBody);
        }
        logEventIfEnabled(context, LogLevel.ERROR, action, message, pushType, userID, token, map, throwable);
    }

    public static void logOldTokenEvent(Context context, String action, String message, String pushType, String userID, String token, String oldToken) {
        final HashMap map = new HashMap();
        map.put("oldToken", oldToken);
        logEventIfEnabled(context, LogLevel.INFO, action, message, pushType, userID, token, map, null);
    }
}
