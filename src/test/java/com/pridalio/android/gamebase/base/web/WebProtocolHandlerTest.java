/*
 * WebProtocolHandler keeps protocols registered by scheme and host and finds one for a URL through
 * getProtocol. It runs the protocol through shouldHandleCustomScheme, which returns false when
 * nothing matches so the web view loads the URL itself. The handler is Parcelable: registrations
 * survive a write and read, but a callback protocol's function does not. The remaining tests check
 * what the scheme, open-browser and go-back protocols do with the activity or web view they are
 * given.
 */
package com.pridalio.android.gamebase.base.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.webkit.WebView;

import com.pridalio.android.gamebase.protocol.OpenContactProtocol;
import com.pridalio.android.gamebase.webprotocol.DismissProtocol;
import com.pridalio.android.gamebase.webprotocol.GoBackProtocol;
import com.pridalio.android.gamebase.webprotocol.OneStoreProtocol;
import com.pridalio.android.gamebase.webprotocol.OpenBrowserProtocol;
import com.pridalio.android.gamebase.webprotocol.SchemeProtocol;
import com.pridalio.android.gamebase.webprotocol.WebProtocols;
import com.pridalio.android.gamebase.webprotocolcallback.WebProtocolCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Custom scheme URLs met by the web view are routed by scheme and host to their protocols. */
@RunWith(RobolectricTestRunner.class)
public class WebProtocolHandlerTest {

    /**
     * Rebuilt in setUp for each test, so a registration added inside one test does not carry into
     * another.
     */
    private WebProtocolHandler handler;
    private Activity activity;

    /** Registered as WebViewManager.showWebView2 registers them. */
    @Before
    public void setUp() {
        handler = new WebProtocolHandler();
        // An empty host registers a protocol for the whole scheme.
        handler.setProtocol("tel", "", new SchemeProtocol());
        handler.setProtocol("gamebase", "dismiss", new DismissProtocol());
        handler.setProtocol("gamebase", "goback", new GoBackProtocol());
        handler.setProtocol("gamebase", "openbrowser", new OpenBrowserProtocol());
        handler.setProtocol("gamebase", "opencontact", new OpenContactProtocol());
        handler.setProtocol("onestore", "", new OneStoreProtocol());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.pridalio.android.gamebase.base.PreferencesUtil.initialize(activity.getApplication());
    }

    /**
     * Returns the class of the matched protocol, or null when none matched, so routes compare
     * without depending on instances.
     */
    private Class<?> routed(WebProtocolHandler h, String url) {
        WebProtocols p = h.getProtocol(url);
        return p == null ? null : p.getClass();
    }

    @Test
    public void routesByHostThenSchemeIgnoringCaseAndLeavesOthersToTheWebView() {
        assertEquals(DismissProtocol.class, routed(handler, "gamebase://dismiss"));
        // Scheme and host match ignoring case, and a query string does not change routing.
        assertEquals(DismissProtocol.class, routed(handler, "GameBase://DISMISS?x=1"));
        // A trailing slash after the host still matches.
        assertEquals(GoBackProtocol.class, routed(handler, "gamebase://goback/"));
        assertEquals(OneStoreProtocol.class, routed(handler, "onestore://common/product/0000"));
        // tel has no host, so only the scheme-wide entry can match.
        assertEquals(SchemeProtocol.class, routed(handler, "tel:0101234"));
        assertNull(routed(handler, "gamebase://unknown"));
        // Routing uses the URL's own scheme, so a custom URL inside an http path matches nothing.
        assertNull(routed(handler, "http://127.0.0.1/gamebase://dismiss"));
        // Text with no scheme, and null, match nothing.
        assertNull(routed(handler, "dismiss"));
        assertNull(routed(handler, null));
        // An unmatched URL returns false, leaving it to the web view.
        assertFalse(handler.shouldHandleCustomScheme(activity, null, "http://127.0.0.1/page"));

        // A host entry wins over a scheme-wide entry of the same scheme.
        handler.setProtocol("gamebase", "", new OneStoreProtocol());
        assertEquals(DismissProtocol.class, routed(handler, "gamebase://dismiss"));
        // An unregistered host now falls through to the scheme-wide entry.
        assertEquals(OneStoreProtocol.class, routed(handler, "gamebase://unknown"));
    }

    @Test
    public void routingSurvivesTheTripThroughTheIntentParcel() {
        // The callback holds an int type, 7 here, and a Kotlin function of the view and the error.
        WebProtocolCallback callback = new WebProtocolCallback(7, (view, error) -> kotlin.Unit.INSTANCE);
        handler.setProtocol("gamebase", "showwebview", callback);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(handler, 0);
        // Rewinds the parcel so the read starts at the handler just written.
        parcel.setDataPosition(0);
        WebProtocolHandler back = parcel.readParcelable(WebProtocolHandler.class.getClassLoader());
        parcel.recycle();

        assertEquals(DismissProtocol.class, routed(back, "gamebase://dismiss"));
        assertEquals(SchemeProtocol.class, routed(back, "tel:1"));
        assertEquals(OpenContactProtocol.class, routed(back, "gamebase://opencontact"));
        WebProtocolCallback callbackBack = (WebProtocolCallback) back.getProtocol("gamebase://showwebview");
        // The type number travels with the callback.
        assertEquals(7, callbackBack.getType());
        // The screen's function does not travel; the URL is then left to the web view.
        assertFalse(callbackBack.shouldHandleCustomScheme(activity, null, "gamebase://showwebview"));
        // The original callback, which still holds its function, does handle the same URL.
        assertTrue(callback.shouldHandleCustomScheme(activity, null, "gamebase://showwebview"));
    }

    @Test
    public void schemeUrlsGoToOtherAppsWithoutComponentOrUriGrants() {
        String url = "intent://open#Intent;scheme=market;component=com.example/.Inner;launchFlags=0x3;end";
        handler.setProtocol("intent", "", new SchemeProtocol());
        assertTrue(handler.shouldHandleCustomScheme(activity, null, url));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The component named in the URL is dropped, and the started intent is marked browsable.
        assertNull(started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        // Whatever launch flags the URL gives, neither the read nor the write URI grant flag is
        // set.
        assertEquals(0, started.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals("market://open", started.getDataString());

        // A plain tel URL is opened with ACTION_VIEW on the URL unchanged.
        assertTrue(handler.shouldHandleCustomScheme(activity, null, "tel:0101234"));
        Intent tel = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tel.getAction());
        assertEquals("tel:0101234", tel.getDataString());
    }

    @Test
    public void openBrowserOpensTheDecodedLinkAndIgnoresAMissingOne() {
        // openbrowser without a link still returns true and so consumes the URL, but starts
        // nothing.
        assertTrue(handler.shouldHandleCustomScheme(activity, null, "gamebase://openbrowser"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The link parameter is percent-decoded before it becomes the intent data.
        assertTrue(handler.shouldHandleCustomScheme(activity, null,
                "gamebase://openbrowser?link=http%3A%2F%2F127.0.0.1%2Fnotice%3Fa%3D1"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/notice?a=1", browser.getDataString());
    }

    @Test
    public void goBackStepsBackInHistoryWhenItCan() {
        WebView view = new WebView(activity);
        // The shadow is told history exists, so the protocol calls goBack, and the call is counted
        // rather than navigated.
        shadowOf(view).setCanGoBack(true);
        assertTrue(handler.shouldHandleCustomScheme(activity, view, "gamebase://goback"));
        assertEquals(1, shadowOf(view).getGoBackInvocations());
    }
}
