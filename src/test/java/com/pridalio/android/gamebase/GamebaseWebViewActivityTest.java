/*
 * Starts GamebaseWebViewActivity under Robolectric from a WebViewIntent holding a page URL and a
 * handler for the tel scheme, then drives the activity's WebViewClient and its broadcast receiver
 * by hand. setUp builds a new activity for each test and finds its WebView, so each test reads the
 * client that this activity installed.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.webprotocol.SchemeProtocol;
import com.pridalio.android.gamebase.webviewactivity.WebViewIntent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The web view screen loads the URL of its intent, hands custom schemes on, and closes on request. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseWebViewActivityTest {

    /**
     * Robolectric's WebView only records loaded URLs, so nothing needs to be served at this
     * address.
     */
    private static final String PAGE = "http://127.0.0.1:9/notice";
    private ActivityController<GamebaseWebViewActivity> controller;
    private GamebaseWebViewActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesUtil.initialize(app);
        WebProtocolHandler protocols = new WebProtocolHandler();
        // Only tel is registered, so tel links go to SchemeProtocol while other schemes stay in
        // the web view.
        protocols.setProtocol("tel", "", new SchemeProtocol());
        WebViewIntent intent = new WebViewIntent(app, GamebaseWebViewActivity.class);
        intent.setUrl(PAGE);
        intent.setWebProtocols(protocols);
        // setup runs create, start and resume, so the layout is in place when findViewById runs.
        controller = Robolectric.buildActivity(GamebaseWebViewActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
    }

    @Test
    public void loadsTheIntentUrlAndRoutesCustomSchemesThroughTheParcelledHandler() {
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // true means the client handled the URL itself; the tel handler then starts an activity
        // whose data is the whole URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0101234"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:0101234", dial.getDataString());

        // An http URL is left to the web view, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:9/next"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closeBroadcastFinishesWithTheSentResultCode() {
        // The action and extra names are the ones the activity's receiver reads, and setPackage
        // limits the broadcast to this app.
        Intent close = new Intent("broadcast_receiver_intent_filter_close_webview");
        close.setPackage(activity.getPackageName());
        close.putExtra("broadcast_close_webview_result_code", 7004);
        activity.getApplicationContext().sendBroadcast(close);
        // Robolectric delivers the broadcast only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(7004, shadowOf(activity).getResultCode());
        controller.pause().stop().destroy();
    }

    @Test
    public void aPageWithAnUnverifiedCertificateIsNotLoadedEvenWhenTheUserGoesOn() {
        List<String> answers = new ArrayList<>();
        // Records which of proceed and cancel the client calls, and in what order.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        SslCertificate certificate = new SslCertificate("127.0.0.1", "nobody", new Date(), new Date());
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, certificate, PAGE));
        shadowOf(Looper.getMainLooper()).idle();

        // Even the dialog's positive button leads only to cancel, so proceed is never called and
        // the page does not load.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel"), answers);
    }
}
