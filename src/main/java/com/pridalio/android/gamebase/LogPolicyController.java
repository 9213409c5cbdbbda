/*
 * Decides whether debug logging is shown by combining a remote log policy, read from launching
 * info, with a local enable flag passed to setEnableLog. Either input stores its value and then
 * calls applyLogPolicy, which logs the decision and hands the result to applyLogLevel to set the
 * final Logger level. ON and OFF override the local flag, SDK defers to it, and an unreadable,
 * unknown or absent policy falls back to SDK.
 */
package com.pridalio.android.gamebase;

import helper.DebugLogFlagListener;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.log.LogPolicy;

import launching.LaunchingInfoListener;

/**
 * This class controls whether debug logs are shown, by the log policy.
 */
final class LogPolicyController extends DebugLogFlagListener implements LaunchingInfoListener {

    public static final String logPrefix = "TCGB";
    public static final boolean debugLogDefault = false;

    public static final String defaultReason = "SDK";
    public static final LogPolicy defaultPolicy = LogPolicy.SDK;

    /**
     * Sets the LogCat message prefix; it touches no instance state, so it can run before any
     * controller exists.
     */
    public static void initLogger() {

        // LogCat prefix
        Logger.setMessagePrefix("LogCat", logPrefix);
    }

    private boolean enableLog = false;
    private LogPolicy policy = defaultPolicy;
    private String reason = defaultReason;
    private boolean debugLogEnabled = debugLogDefault;

    public LogPolicyController() {
    }

    @Override
    public void setEnableLog(boolean enableLog) {
        // Stored so that a later policy update of SDK can still use it; ON and OFF ignore it.
        this.enableLog = enableLog;
        applyLogPolicy();
    }

    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo info) {
        try {
            // Reason is assigned before valueOf runs, so an unknown policy name still updates the
            // reason while the policy falls back to SDK.
            String policyName = info.getTcgbForceRemoteSettings().getLog().getPolicy();
            this.reason = info.getTcgbForceRemoteSettings().getLog().getReason();
            this.policy = LogPolicy.valueOf(policyName);
        } catch (AssertionError e) {
            Logger.d("GamebaseLogger", "Failed to read policy: " + info.getTcgbForceRemoteSettings().getLog().getPolicy());
            this.policy = LogPolicyController.defaultPolicy;
        } catch (IllegalArgumentException e) {
            Logger.d("GamebaseLogger", "There doesn't exist the following policy: " + info.getTcgbForceRemoteSettings().getLog().getPolicy());
            this.policy = LogPolicyController.defaultPolicy;
        } catch (NullPointerException e) {
            // launching information has no log policy.
            Logger.d("GamebaseLogger", "Launching Information doesn't have the log policy field.");
            this.policy = LogPolicyController.defaultPolicy;
        }

        applyLogPolicy();
    }

    private void applyLogPolicy() {

        // set SDK default log level.
        Logger.setLogLevel(2);

        boolean isDebug = false;

        switch (policy) {
            case ON:
                isDebug = true;
                Logger.d("GamebaseLogger", "Showing DebugLog is enabled by Launching LogPolicy(" + policy.name() + "), and It is because " + reason);
                break;

            case OFF:
                isDebug = false;
                Logger.d("GamebaseLogger", "Showing DebugLog is disabled by Launching LogPolicy(" + policy.name() + "), and It is because " + reason);
                break;

            case SDK:
                // With the SDK policy, setEnableLog(true) gives debug output and
                // setEnableLog(false) turns it off.
                isDebug = enableLog;
                Logger.d("GamebaseLogger", "Showing DebugLog would be set by Launching LogPolicy("
                        + policy.name() + "), and It is because " + reason + ". EnableLog would be " + ((enableLog) ? "ON by SDK" : "OFF by SDK"));
                break;

            // The policy field is never null, so this leaves isDebug false only for a constant not
            // handled above.
            default:
                break;
        }

        applyLogLevel(isDebug);
    }

    private void applyLogLevel(boolean isDebug) {
        debugLogEnabled = isDebug;
        if (debugLogEnabled) {
            // Debug enabled maps to level 2 and disabled maps to level 5.
            Logger.setLogLevel(2);
        } else {
            Logger.setLogLevel(5);
        }
    }
}
