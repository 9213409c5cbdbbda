/*
 * Keeps one process-wide object that owns a LaunchingManager and connects its results to the rest
 * of the SDK. It supplies the auth token, user ID and last notice time to the manager. It forwards
 * status updates to ObserverNotifier and info updates to the registered LaunchingListeners.
 * Polling stops in the background and restarts on foreground or when a token with a user ID
 * arrives. initialize must run first, because startLaunching, requestLaunchingStatus, onAuthToken
 * and onEnterForeground use the manager without a null check. startLaunching chains popups on
 * success or failure before the caller's callback runs. Errors in that chain call destroy and
 * report error code 9999.
 */
package com.pridalio.android.gamebase;

import app.launching2.LaunchingManager;
import app.launching2.LaunchingParams;

import auth.callbacks.AuthTokenCallback;

import analytics.ObserverNotifier;

import app.notice.AlertNoticePopup;

import launching.LaunchingFailedListener;
import launching.LaunchingInfoListener;
import launching.LaunchingListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.resource.TextUtils2;
import com.pridalio.android.gamebase.error.data.UpdateInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;
import com.pridalio.android.gamebase.observer.ObserverData;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The same instance is handed to LaunchingManager for both constructor listener arguments and as
 * its provider.
 */
final class GamebaseLaunching implements LaunchingParams, LaunchingStatusUpdateListener,
        LaunchingInfoListener, AuthTokenCallback, ActivityLifecycleTracker.LifecycleListener {
    /**
     * Holder idiom: the instance is created on the first getInstance call, and Java class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final GamebaseLaunching INSTANCE = new GamebaseLaunching();
    }

    public static GamebaseLaunching getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Null until initialize; each initialize replaces it with a new manager.
     */
    private LaunchingManager launchingManager;
    /**
     * Copy-on-write iteration lets listeners be added during a notify loop without a
     * ConcurrentModificationException; adding the same listener twice has no effect.
     */
    private Set<LaunchingListener> listeners = new CopyOnWriteArraySet<LaunchingListener>();
    private final LaunchingStatusPopup statusPopup = new LaunchingStatusPopup();
    private final AlertNoticePopup noticePopup = new AlertNoticePopup();
    /**
     * Read from preferences while the singleton is constructed, so preferences must be usable at
     * the first getInstance call; 0 if never saved.
     */
    private long lastCheckedNoticeTime = loadLastCheckedNoticeTime();

    /**
     * False until initialize sets it; both popup paths check it.
     */
    private boolean popupEnabled;

    /**
     * Prevents the default constructor from being called.
     */
    private GamebaseLaunching() {
    }

    @Override
    public String getAuthToken() {
        return GamebaseAuth.INSTANCE.getAccessToken();
    }

    @Override
    public String getUserId() {
        return GamebaseAuth.INSTANCE.getUserId();
    }

    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        notifyLaunchingInfoUpdate(launchingInfo);
    }

    /**
     * Add listener.
     *
     * @param listener the listener
     */
    void addListener(LaunchingListener listener) {
        // Null listeners are dropped, so the notify loops never meet null.
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * LaunchingStatusUpdateListener implementation.
     */
    @Override
    public void onUpdate(LaunchingStatus status) {
        notifyStatusChanged(status);
    }

    /**
     * Get the last checked time of the notice.
     *
     * @return the last checked time of the notice
     */
    @Override
    public long getLastUpdateTime() {
        // Reports when a notice popup was last shown, not when launching info last changed.
        return lastCheckedNoticeTime;
    }

    /**
     * Returns the launching info.
     *
     * @return the launchingInfo
     */
    LaunchingInfo getLaunchingInfo() {
        // The two messages tell apart an uninitialized core SDK from a missing call to initialize
        // here.
        if (launchingManager == null) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.e("GamebaseLaunching", "The Gamebase SDK must be initialized before calling getLaunchingInfo");
            } else {
                Logger.e("GamebaseLaunching", "The GamebaseLaunching must be initialized before calling getLaunchingInfo");
            }
            return null;
        }

        return launchingManager.getLaunchingInfo();
    }

    LaunchingStatus getLaunchingStatus() {
        LaunchingInfo launchingInfo = getLaunchingInfo();
        if (launchingInfo != null) {
            return launchingInfo.getStatus();
        } else {
            return null;
        }
    }

    int getLaunchingStatusCode() {
        LaunchingStatus launchingStatus = getLaunchingStatus();
        // 0 stands for no status available, which includes the case before initialize.
        return (launchingStatus != null) ? launchingStatus.getCode() : 0;
    }

    /**
     * Check if the App is SANDBOX.
     *
     * @return {@code true} if the App is SANDBOX, otherwise returns {@code false}.
     */
    boolean isSandbox() {
        LaunchingInfo launchingInfo = getLaunchingInfo();
        if (launchingInfo == null) {
            // Throws rather than returning false, so callers learn that no launching info exists
            // yet.
            throw new IllegalStateException("Gamebase is not initialized yet. " +
                    "Please initialize the gamebase first and call this method.");
        }

        String appTypeCode = launchingInfo.getAppTypeCode();
        // Case-insensitive; a null app type code gives false.
        return "SANDBOX".equalsIgnoreCase(appTypeCode);
    }

    /**
     * Clear listeners.
     */
    void clearListeners() {
        listeners.clear();
    }

    /**
     * Stop polling.
     */
    void stopPolling() {
        // Does nothing before initialize.
        if (launchingManager != null) {
            launchingManager.stop();
        }
    }

    /**
     * Lifecycle listener implementation.
     */

    @Override
    public void onEnterBackground() {
        Logger.d("GamebaseLaunching", "onEnterBackground()");
        stopPolling();
    }

    @Override
    public void onEnterForeground() {
        Logger.d("GamebaseLaunching", "onEnterForeground()");
        // Registered only after a successful startLaunching result, by which point initialize has
        // created the manager; null means no result listener.
        launchingManager.start(null);
    }

    /**
     * Request getting launching status asynchronously.
     *
     * @param callback the callback
     */
    void requestLaunchingStatus(final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d("GamebaseLaunching", "requestGetLaunchingStatusIfNeedUpdate()");

        // If the launching info is up-to-date.
        if (!launchingManager.isExpired()) {
            if (callback != null) {
                // getLaunchingStatus can still be null here if the manager has no info.
                callback.onCallback(getLaunchingStatus(), null);
            }
            return;
        }

        // When expired, the manager fetches the status and reports to the callback itself.
        launchingManager.requestLaunchingStatus(callback);
    }

    @Override
    public void onAuthToken(@NonNull final AuthToken authToken, final String idpName, String errorMessage) {
        Logger.d("GamebaseLaunching", "onAuthTokenUpdate()");
        // Only a token carrying a user ID restarts polling; polling is stopped first so the
        // restart begins from a stopped state.
        if (!TextUtils2.isNullOrEmpty(authToken.getUserId())) {
            stopPolling();
            launchingManager.start(null);
        }
    }

    /**
     * Initializes the launching manager.
     *
     * @param enabled popup enabled
     */
    void initialize(boolean enabled) {
        Logger.d("GamebaseLaunching", "initialize()");

        if (launchingManager != null) {
            // Stops the old manager before its reference is replaced.
            stopPolling();
        }

        launchingManager = new LaunchingManager (
                120000L,
                30000L,
                this,
                this
        );

        // Lets the manager read the token, user ID and last notice time through the
        // LaunchingParams methods above.
        launchingManager.setProvider(this);

        // Read later by showRequiredUpdatePopup and showLaunchingStatusPopup.
        setPopupEnabled(enabled);
    }

    /**
     * Start the Gamebase Server communication.
     *
     * @param activity        activity
     * @param callback        callback
     */
    void startLaunching(final Activity activity,
                                final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("GamebaseLaunching", "startLaunching()");

        // Wraps the caller's callback so an exception thrown inside it is caught in
        // handleStartLaunchingCallback.
        final GamebaseDataCallback<LaunchingInfo> callback2 = (LaunchingInfo data, GamebaseException exception) -> {
            handleStartLaunchingCallback(callback, data, exception);
        };

        // The manager calls this with the result; it runs the popup chain and ends by calling
        // callback2.
        final GamebaseDataCallback<LaunchingInfo> listener = (LaunchingInfo data, GamebaseException exception) -> {
            handleLaunchingResult(activity, callback2, data, exception);
        };

        // Needs initialize to have run first.
        launchingManager.start(listener);
    }

    private void setPopupEnabled(boolean popupEnabled) {
        this.popupEnabled = popupEnabled;
    }

    private boolean isPopupEnabled() {
        return popupEnabled;
    }

    private void setLastCheckedNoticeTime(long lastCheckedNoticeTime) {
        this.lastCheckedNoticeTime = lastCheckedNoticeTime;
        // Also persisted, so the value read back by loadLastCheckedNoticeTime survives a restart.
        saveLastCheckedNoticeTime(lastCheckedNoticeTime);
    }

    private long loadLastCheckedNoticeTime() {
        return PreferencesUtil.Companion.getLong("launching_last_checked_notice_time", 0L);
    }

    private void saveLastCheckedNoticeTime(long time) {
        PreferencesUtil.Companion.putLong("launching_last_checked_notice_time", time);
    }

    /**
     * Used as the closed callback for repeated status popups, which have no follow-up step.
     */
    private static void doNothing() {
    }

    private static void invokeCallback(
            GamebaseDataCallback<LaunchingInfo> callback,
            LaunchingInfo data, GamebaseException exception
    ) {
        // No null check; the only caller passes callback2, which is always non-null.
        callback.onCallback(data, exception);
    }

    private static void invokeCallbackSuccess(GamebaseDataCallback<LaunchingInfo> callback, LaunchingInfo data) {
        callback.onCallback(data, null);
    }

    private void notifyStatusChanged(LaunchingStatus status) {
        Logger.d("GamebaseLaunching", "onChangedLaunchingStatus()");

        // Builds an ObserverData of type "launching" with the status code and message; status must
        // not be null.
        ObserverData observerData = new ObserverData.Builder("launching")
                .setCode(status.getCode())
                .setMessage(status.getMessage())
                .build();
        ObserverNotifier.INSTANCE.notifyObservers(observerData);
    }

    private void notifyLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        // Only listeners that also implement LaunchingInfoListener receive the info. A listener
        // that throws is logged and the loop goes on to the rest.
        for (LaunchingListener listener : listeners) {
            try {
                if (listener instanceof LaunchingInfoListener) {
                    ((LaunchingInfoListener) listener).onLaunchingInfoUpdate(launchingInfo);
                }
            } catch (Exception e) {
                Logger.w("GamebaseLaunching", "Exception occur when Gamebase is on looping for notifying launchingInfo update event.");
                Logger.w("GamebaseLaunching", e.getMessage());
            }
        }
    }

    private void notifyLaunchingFailed(GamebaseException exception) {
        // Same pattern for LaunchingFailedListener; one failing listener does not stop the others.
        for (LaunchingListener listener : listeners) {
            try {
                if (listener instanceof LaunchingFailedListener) {
                    ((LaunchingFailedListener) listener).onGetLaunchingFailed(exception);
                }
            } catch (Exception e) {
                Logger.w("GamebaseLaunching", "Exception occur when Gamebase is on looping for notifying launching fail event.");
                Logger.w("GamebaseLaunching", e.getMessage());
            }
        }
    }

    private void handleStartLaunchingCallback(
            GamebaseDataCallback<LaunchingInfo> mainCallback,
            LaunchingInfo launchingInfo,
            GamebaseException exception
    ) {
        // With a null caller callback the result is dropped. If the callback throws, destroy runs
        // and the same callback is called again with null data and error 9999, so it can run
        // twice.
        if (mainCallback != null) {
            try {
                mainCallback.onCallback(launchingInfo, exception);
            } catch (Exception e) {
                destroy();

                e.printStackTrace();
                String exceptionMessage = String.format(
                        "Exception from 'callback' of GamebaseLaunching.startLaunching: %s\n" +
                                "This problem can be occurred when Gamebase.initialize() is canceled midway.\n" +
                                "Or, an exception may have occurred in a user callback.",
                        e.getMessage());
                Logger.w("GamebaseLaunching", exceptionMessage);
                mainCallback.onCallback(null,
                        new GamebaseException("com.pridalio.android.gamebase.GamebaseLaunching",
                                9999, exceptionMessage, e));
            }
        }
    }

    private void handleLaunchingResult(
            Activity activity,
            GamebaseDataCallback<LaunchingInfo> mainCallback,
            LaunchingInfo launchingInfo,
            GamebaseException exception
    ) {
        try {
            // On failure, failed-listeners hear first, then the callback gets the original data
            // and exception after the update popup closes or at once.
            if (exception != null) {
                notifyLaunchingFailed(exception);
                showRequiredUpdatePopup(activity, exception,
                        () -> invokeCallback(mainCallback, launchingInfo, exception));
                return;
            }

            // The lifecycle listener is registered only on success, so background and foreground
            // polling control starts from here; destroy removes it.
            ActivityLifecycleTracker.addListener(this);

            // isSandbox throws if no launching info exists; the catch below turns that into error
            // 9999.
            if (isSandbox()) {
                SimpleToast.showToast(activity, "Sandbox environment...", Toast.LENGTH_SHORT);
            }

            // Chain: notice popup, then status popup, then the success callback.
            showNoticeIfNeeded(activity, launchingInfo,
                    () -> showStatusPopupThenCallback(activity, launchingInfo, mainCallback));
        } catch (Exception e) {
            // mainCallback here is callback2, so a throwing user callback is handled by
            // handleStartLaunchingCallback.
            destroy();

            e.printStackTrace();
            String exceptionMessage = String.format(
                    "Exception from 'callback' of GamebaseLaunching.startLaunching: %s\n" +
                            "This problem can be occurred when Gamebase.initialize() is canceled midway.",
                    e.getMessage());
            Logger.w("GamebaseLaunching", exceptionMessage);
            mainCallback.onCallback(null,
                    new GamebaseException("com.pridalio.android.gamebase.GamebaseLaunching",
                            9999, exceptionMessage, e));
        }
    }

    private void showNoticeIfNeeded(Activity activity, LaunchingInfo launchingInfo, AlertNoticePopup.ClosedCallback closedCallback) {
        // With no notice, the next step runs at once and the stored notice time is not touched.
        if(!launchingInfo.hasNoticeInfo()) {
            if(closedCallback != null) {
                closedCallback.onClosed();
            }

            return;
        }

        // Recorded just before showing, so getLastUpdateTime reflects the most recent notice
        // display.
        setLastCheckedNoticeTime(System.currentTimeMillis());

        noticePopup.show(activity, launchingInfo.getNoticeInfo(), closedCallback);
    }

    private void showStatusPopupThenCallback(final Activity activity, final LaunchingInfo launchingInfo, final GamebaseDataCallback<LaunchingInfo> callback) {
        showLaunchingStatusPopup(activity, launchingInfo, () -> {
            invokeCallbackSuccess(callback, launchingInfo);
        });
    }

    private void showRequiredUpdatePopup(final Activity activity, GamebaseException exception, final LaunchingStatusPopup.ClosedCallback closedCallback) {
        // Null when the exception does not describe an update case, which skips the popup.
        final UpdateInfo updateInfo = UpdateInfo.from(exception);
        // The update popup is shown only when the exception converts to UpdateInfo and popups were
        // enabled in initialize. Otherwise the callback runs at once.
        if (updateInfo != null && isPopupEnabled()) {
            statusPopup.showRequiredUpdatePopup(activity, updateInfo,
                    LaunchingStatusPopup.RequiredUpdatePopupType.UNREGISTERED_CLIENT_VERSION, closedCallback);
        } else {
            closedCallback.onClosed();
        }
    }

    /**
     * Shows the status popup with no follow-up step; used only for re-showing after a non-success
     * close.
     */
    private void showDefaultStatusPopup(final Activity activity, final LaunchingInfo launchingInfo) {
        showLaunchingStatusPopup(activity, launchingInfo, GamebaseLaunching::doNothing);
    }

    private void showLaunchingStatusPopup(final Activity activity, LaunchingInfo launchingInfo, final LaunchingStatusPopup.ClosedCallback closedCallback) {
        Logger.d("GamebaseLaunching", "showLaunchingStatusPopup()");

        // With popups disabled the next step runs at once, so startLaunching still completes.
        if (!isPopupEnabled()) {
            closedCallback.onClosed();
            return;
        }

        statusPopup.show(activity, launchingInfo, () -> onStatusPopupClosed(activity, closedCallback));
    }

    /**
     * Reads the manager's current info, which may differ from the one just shown. With a
     * non-success code a new popup is queued, yet closedCallback still runs at once. The
     * startLaunching callback therefore fires while the popup keeps reappearing until the code
     * becomes a success.
     */
    private void onStatusPopupClosed(final Activity activity, LaunchingStatusPopup.ClosedCallback closedCallback) {
        Logger.v("GamebaseLaunching", "Launching status popup closed.");

        LaunchingInfo launchingInfo = launchingManager.getLaunchingInfo();
        int statusCode = launchingInfo.getStatus().getCode();
        if (!GamebaseCore.isHttpSuccess(statusCode)) {
            // Show the status popup again while the launching status is not a success code.
            new Handler(Looper.getMainLooper()).post(() -> {
                showDefaultStatusPopup(activity, launchingInfo);
            });
        }

        closedCallback.onClosed();
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Both popups get the result; each decides whether the request code concerns it.
        statusPopup.onActivityResult(requestCode, resultCode, data);
        noticePopup.onActivityResult(requestCode, resultCode, data);
    }

    public void destroy() {
        // Leaves the LaunchingListeners and the manager reference in place; a later initialize
        // builds a fresh manager.
        stopPolling();
        ActivityLifecycleTracker.removeListener(this);
    }
}
