package com.dorvira.cabal.androidtv;

import android.webkit.WebView;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's WebView (a Robolectric shadow, registered in robolectric.properties): a page that is
 * loaded starts and finishes as on a device, so the client hears onPageStarted and onPageFinished
 * on the main thread. The host keeps the pages that are loaded and not destroyed, for the user to
 * follow links on the page on top (AppHost.follow).
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
    @RealObject
    private WebView view;

    public HostWebView() {
        performSuccessfulPageLoadClientCallbacks();
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        AppHost.pageLoaded(view);
    }

    @Implementation
    @Override
    protected void destroy() {
        super.destroy();
        AppHost.pageClosed(view);
    }
}
