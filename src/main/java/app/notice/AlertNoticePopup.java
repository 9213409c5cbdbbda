package app.notice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.launching.data.LaunchingAlertNotice;
import com.pridalio.android.gamebase.webviewactivity.WebViewIntent;
import com.pridalio.android.gamebase.webview.WebViewActivity;

/**
 * Shows a launching alert notice. When the notice has a URL, the detail button opens a webview,
 * and the popup is shown again after the webview returns. The state needed for that is kept in the
 * fields below.
 */
public final class AlertNoticePopup {

    private static final String TAG = "AlertNoticePopup";

    /** The requestCode passed to Activity.startActivityForResult(Intent) when show webview. */
    private static final int REQUEST_CODE_SHOW_WEBVIEW = 0x00009596;

    /** Activity reference to be used when opening a webview. */
    private Activity activity;
    
    /** Popup info. */
    private LaunchingAlertNotice noticeInfo;
    
    /** Callback called when the popup is closed. */
    private ClosedCallback closeCallback;

    /**
     * The host activity must forward its results here. Results with any other request code are
     * ignored. The popup is shown again from the fields that show saved.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE_SHOW_WEBVIEW) {
            return;
        }

        Logger.d(TAG, "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + intent + ")");

        // Returning from the webview shows the popup again.
        if (activity != null && noticeInfo != null) {
            show(activity, noticeInfo, closeCallback);
        } else {
            // If the saved state is gone, the popup cannot be rebuilt. It is treated as closed so
            // the caller's callback still runs.
            Logger.w(TAG, "mActivity == null || mNoticeInfo == null");
            onClosed();
        }
    }

    /**
     * Callback called when the popup is closed.
     */
    private void onClosed() {
        Logger.d(TAG, "onClosed");

        // Dropping the references here means a closed popup no longer holds the Activity or the
        // notice.
        activity = null;
        noticeInfo = null;
        
        if (closeCallback != null) {
            ClosedCallback callback = closeCallback;
            // The callback is cleared before it runs, so a repeated close does not call it again
            // until show sets a new one.
            closeCallback = null;
            callback.onClosed();
        }
    }

    /**
     * The webview is started for a result with REQUEST_CODE_SHOW_WEBVIEW. That lets
     * onActivityResult recognise the return and reopen the popup.
     */
    private static void openWebView(Activity activity, String url, DialogInterface dialog, int onClickIndex) {
        WebViewIntent intent = new WebViewIntent(activity, WebViewActivity.class);
        intent.setUrl(url);
        intent.setBackButtonVisible(false);
        intent.setGamebaseDebugMode(Gamebase.isDebugMode());
        activity.startActivityForResult(intent, REQUEST_CODE_SHOW_WEBVIEW);
    }

    private void onCloseClick(DialogInterface dialog, int which) {
        onClosed();
    }

    /**
     * Show popup.
     *
     * @param activity activity context
     * @param noticeInfo popup info
     * @param callback callback called when the popup is closed
     */
    public void show(@NonNull final Activity activity, @NonNull LaunchingAlertNotice noticeInfo, ClosedCallback callback) {
        // Save the parameters and use them later on the onActivityResult(int, int, Intent). 
        this.activity = activity;
        this.noticeInfo = noticeInfo;
        this.closeCallback = callback;

        // The same close listener serves both dialog layouts. Either way, closing ends in
        // onClosed.
        DialogInterface.OnClickListener closeClickListener = (dialog, onClickIndex) -> {
            onCloseClick(dialog, onClickIndex);
        };

        String url = noticeInfo.getUrl();
        // A null or empty URL gives a dialog with only a close button, because there is no detail
        // to open.
        if (TextUtils.isEmpty(url)) {
            String closeButtonText = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button");
            SimpleAlertDialog.show(activity, noticeInfo.getTitle(), noticeInfo.getMessage(), closeButtonText, closeClickListener, false);
        } else {
            String detailButtonText = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_show_detail_button");
            DialogInterface.OnClickListener showDetailClickListener = (dialog, onClickIndex) -> {
                openWebView(activity, url, dialog, onClickIndex);
            };

            String closeButtonText = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button");
            SimpleAlertDialog.show(activity, noticeInfo.getTitle(), noticeInfo.getMessage(), detailButtonText, showDetailClickListener, closeButtonText, closeClickListener, false);
        }
    }

    public interface ClosedCallback {
        /**
         * Callback called when the popup is closed.
         */
        void onClosed();
    }
}
