package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.error.data.UpdateInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/**
 * Shows the launching status to the user: the status message with a close button, and for a
 * required update a popup whose update button opens the install address. The closed callback runs
 * when the popup is closed, or when the user comes back from the install page.
 */
public final class LaunchingStatusPopup {
    private static final String TAG = "LaunchingStatusPopup";

    /** The requestCode passed to Activity.startActivityForResult when opening the install page. */
    private static final int REQUEST_CODE_INSTALL = 0x00009597;

    public enum RequiredUpdatePopupType {
        UNREGISTERED_CLIENT_VERSION
    }

    public interface ClosedCallback {
        void onClosed();
    }

    /** Waits for the return from the install page. */
    private ClosedCallback pendingCallback;

    /**
     * Shows the status message of launchingInfo; a status without a message closes at once.
     */
    public void show(@NonNull Activity activity, @NonNull LaunchingInfo launchingInfo, ClosedCallback callback) {
        LaunchingStatus status = launchingInfo.getStatus();
        String message = status != null ? status.getMessage() : null;
        if (TextUtils.isEmpty(message)) {
            Logger.d(TAG, "The launching status has no message. The popup is not shown.");
            notifyClosed(callback);
            return;
        }

        SimpleAlertDialog.show(activity, null, message, localized("common_close_button", "Close"),
                (dialog, which) -> notifyClosed(callback), false);
    }

    /**
     * Shows the update popup: "update" opens the install address, "close" just closes.
     */
    public void showRequiredUpdatePopup(@NonNull Activity activity, @NonNull UpdateInfo updateInfo,
                                        @NonNull RequiredUpdatePopupType type, ClosedCallback callback) {
        Logger.d(TAG, "showRequiredUpdatePopup(" + type + ")");
        String installUrl = updateInfo.getInstallUrl();
        String closeText = localized("common_close_button", "Close");
        if (TextUtils.isEmpty(installUrl)) {
            SimpleAlertDialog.show(activity, null, updateInfo.getMessage(), closeText,
                    (dialog, which) -> notifyClosed(callback), false);
            return;
        }

        SimpleAlertDialog.show(activity, null, updateInfo.getMessage(),
                localized("common_ok_button", "OK"), (dialog, which) -> openInstallPage(activity, installUrl, callback),
                closeText, (dialog, which) -> notifyClosed(callback), false);
    }

    /**
     * The host activity hands its results here; only the return from the install page is used.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_INSTALL) {
            return;
        }
        ClosedCallback callback = pendingCallback;
        pendingCallback = null;
        notifyClosed(callback);
    }

    private void openInstallPage(Activity activity, String installUrl, ClosedCallback callback) {
        try {
            pendingCallback = callback;
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(installUrl)), REQUEST_CODE_INSTALL);
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "No activity can open the install page : " + installUrl);
            pendingCallback = null;
            notifyClosed(callback);
        }
    }

    private static void notifyClosed(ClosedCallback callback) {
        if (callback != null) {
            callback.onClosed();
        }
    }

    private static String localized(String key, String fallback) {
        try {
            return GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue(key);
        } catch (Exception e) {
            return fallback;
        }
    }
}
