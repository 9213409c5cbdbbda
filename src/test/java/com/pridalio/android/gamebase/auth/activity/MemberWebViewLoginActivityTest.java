/*
 * Each test opens the login screen with a login URL and a service callback URL. It then hands the
 * callback URL to the screen's web view client and reads the result the activity finished with.
 * The client must claim the callback and finish the activity.
 */
package com.pridalio.android.gamebase.auth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.pridalio.android.gamebase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The member login screen reads the login result off the service callback URL. */
@RunWith(RobolectricTestRunner.class)
public class MemberWebViewLoginActivityTest {

    /**
     * Returns the finished activity so each caller can read its result code and result intent
     * through the shadow.
     */
    private static MemberWebViewLoginActivity finishAt(String callback) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberWebViewLoginActivity.class)
                .putExtra("url", "http://127.0.0.1:9/login")
                .putExtra("serviceCallbackUrl", "https://cb.test/done");
        MemberWebViewLoginActivity activity = Robolectric.buildActivity(MemberWebViewLoginActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // True means the client took the callback URL instead of letting the web view load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback));
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void aCallbackWithoutQueryIsAnErrorAndPaddedTokensStayWhole() {
        // With no query string, the result code is 1 rather than RESULT_OK.
        assertEquals(1, shadowOf(finishAt("https://cb.test/done")).getResultCode());

        // A bare flag with no value is tolerated, and the token's trailing equals signs survive,
        // so the value is not cut at every equals sign.
        MemberWebViewLoginActivity loggedIn = finishAt("https://cb.test/done?flag&token=abc==");
        assertEquals(Activity.RESULT_OK, shadowOf(loggedIn).getResultCode());
        assertEquals("abc==", shadowOf(loggedIn).getResultIntent().getStringExtra("accessToken"));
    }
}
