/*
 * Hosts a web view screen that another part of the app can close with a broadcast, that reports
 * and exits when the web view's render process dies, and that shows a localized dialog on SSL
 * errors. A receiver is registered on the application context in onCreate, before the base setup
 * runs, and is unregistered in onDestroy. When the receiver fires, it ends the activity with the
 * result code carried by the broadcast.
 */
package com.pridalio.android.gamebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import app.webview.WebViewUtil;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.webview.WebViewActivity;

import java.util.Map;

public class GamebaseWebViewActivity extends WebViewActivity {

    /**
     * Collects the crash details and passes them, with the current URL (null when the view is
     * null), to the report when one can be obtained, then finishes unless the activity is already
     * finishing.
     */
    private void handleRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        Logger.w("GamebaseWebViewActivity", "WebViewActivity finished due to unexpected native crash");

        Map<String, Object> renderProcessGone = WebViewUtil.getRenderProcessGoneDetails(view, detail);
        GamebaseInternalReport report = GamebaseInternalReportKt.getOrCreateReport(getApplicationContext());
        if (report != null) {
            report.reportNativeForceClose(view != null ? view.getUrl() : null, renderProcessGone);
        }
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected boolean onWebRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // The handling is posted with runOnUiThread so that reporting and finish() run on the UI
        // thread.
        runOnUiThread(() -> handleRenderProcessGone(view, detail));
        return true;
    }

    @Override
    protected boolean shouldOverrideCustomUrl(String url) {
        if (WebViewStaticWrapper.isUrlAllowed(url)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onUrlOverridden(WebView view, String url) {
        WebViewStaticWrapper.loadUrl(view, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // From API 33, the overload with RECEIVER_NOT_EXPORTED is used so that only broadcasts
        // from this app reach the receiver; older versions lack that flag argument.
        if (Build.VERSION.SDK_INT >= 33) {
            getApplicationContext().registerReceiver(
                    closeWebViewReceiver, new IntentFilter("broadcast_receiver_intent_filter_close_webview"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(
                    closeWebViewReceiver, new IntentFilter("broadcast_receiver_intent_filter_close_webview"));
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that is not registered throws; the exception is swallowed so
        // that super.onDestroy still runs.
        try {
            // the receiver was registered on the application context, so it is unregistered there
            getApplicationContext().unregisterReceiver(closeWebViewReceiver);
        } catch (Exception e) {
            // exception should not be called normally.
        }
        super.onDestroy();
    }

    @Override
    protected void onSslErrorHook(final WebView view, final SslErrorHandler handler, SslError error) {
        // The texts are looked up by key in the Gamebase language; before initialization,
        // getGamebaseLanguage logs an error and returns a new default GamebaseLanguage.
        SimpleAlertDialog.show(this,
                R.style.GamebaseTheme_Dialog,
                GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("ssl_error_popup_title"),
                GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("ssl_error_popup_message"),
                GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_continue_button"),
                (dialog, which) -> cancelSslError(handler, dialog, which),
                GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_negative_button"),
                (dialog, which) -> {
                    if (handler != null) {
                        handler.cancel();
                    }
                },
                null,
                false
        );
    }

    private static void cancelSslError(SslErrorHandler handler, final DialogInterface dialog, final int which) {
        if (handler != null) {
            handler.cancel();
        }
    }

    protected final BroadcastReceiver closeWebViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is kept as the result code when the broadcast has no such extra or reading it
            // throws.
            int resultCode = -1;

            try {
                resultCode = intent.getIntExtra("broadcast_close_webview_result_code", -1);
            } catch (Exception ignored) {}

            finishWithResult(resultCode);
        }
    };
}
