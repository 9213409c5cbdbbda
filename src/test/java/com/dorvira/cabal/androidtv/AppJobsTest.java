/*
 * Drives CabalActivity's calls for the game: withdraw, push registration, Google Play state,
 * purchases, prices, pause and stop, clipboard, review, AppsFlyer events, language and the
 * XignCode cookie. Each test starts with StandIns running and the activity launched through
 * AppHost. Results are read from the strings that NativeGameLibrary records for calls reaching the
 * game, from ShadowLog lines, and from what standIns recorded. The baseline index hides earlier
 * entries, and start moves it past the launch's own login and logout.
 */
package com.dorvira.cabal.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.dorvira.cabal.nativelib.NativeGameLibrary;
import com.dorvira.cabal.standins.StandIns;
import com.pridalio.android.gamebase.Gamebase;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's calls into CabalActivity that StartTest leaves out, each as the start makes it:
 * the activity launched by the host against the server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * This is the recorded text of a login reaching the game; the login type follows it, as
     * "guest, " in loginGuest.
     */
    private static final String LOGIN = "CabalJNI.CallVoidFuncSSS(LoginEGMP, ";
    private StandIns standIns;
    private CabalActivity activity;
    /**
     * This is the number of NativeGameLibrary entries that calls() skips. It is set before the
     * launch and again after the setup logout.
     */
    private int baseline;

    @Before
    public void start() throws Exception {
        standIns = AppHost.startStandIns();
        standIns.addProduct("gold_100", "market.gold_100", "100 gold", 4.99, "USD");
        // The price 5 is what pricesAreCut expects to see as "SetItemCost(3, 5)".
        standIns.addProduct("gold_500", "market.gold_500", "500 gold", 5, "USD");
        // The terms were agreed on an earlier run, so a login registers push.
        try (AgreeDbHelper agree = new AgreeDbHelper(RuntimeEnvironment.getApplication(), "agree.db", null, 1)) {
            agree.setAgreeTerms(1);
        }
        // It is set before the launch, so the wait below can see the launch's own login call.
        baseline = NativeGameLibrary.calls().size();
        activity = AppHost.launch();
        // The SDK lives on in this process from an earlier launch, as after a relaunch on a
        // device: the launch's silent login ends in a login or in an error, and a login is ended
        // so that each test begins logged out.
        AppHost.await(() -> called(LOGIN) || logged("GamebaseAuth", "\"code\":"));
        logout();
        // After this, calls() no longer shows the launch's login or the signout.
        baseline = NativeGameLibrary.calls().size();
    }

    @After
    public void stop() throws Exception {
        // The next launch in this process begins logged out.
        logout();
        standIns.close();
    }

    private void logout() {
        // A null or empty user ID is taken as nobody being logged in, so there is nothing to wait
        // for.
        if (Gamebase.getUserID() == null || Gamebase.getUserID().isEmpty()) return;
        // Only a signout recorded after this point ends the wait, not one from an earlier logout.
        int before = calls().size();
        activity.logout();
        AppHost.await(() -> calls().subList(before, calls().size()).contains("CabalJNI.CallVoidFuncS(GooglePlaySyncResult, signout)"));
    }


    /** What reached the game since this test's launch. */
    private List<String> calls() {
        List<String> calls = NativeGameLibrary.calls();
        // With a baseline of 3 and 5 entries, this gives the last two; a baseline above the size
        // makes subList throw.
        return calls.subList(baseline, calls.size());
    }

    private boolean called(String prefix) {
        // A prefix is matched because the arguments that follow, such as user IDs and tokens,
        // differ from run to run.
        return calls().stream().anyMatch(c -> c.startsWith(prefix));
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    private void loginGuest() {
        activity.loginGuest();
        AppHost.await(() -> called(LOGIN + "guest, "));
    }

    @Test
    public void withdrawNeedsALoginAndDropsTheMember() throws Exception {
        int before = calls().size();
        activity.onWithdraw();
        // With no login, withdraw must log error code 2 and send nothing to the game.
        AppHost.await(() -> logged("CABAL", "Withdraw failed- errorCode: 2"));
        assertEquals(before, calls().size());

        loginGuest();
        String userId = Gamebase.getUserID();
        activity.revokeAccount();
        AppHost.await(() -> logged("CABAL", "Withdraw successful"));
        assertTrue(standIns.gateway.received().contains("gateway/withdraw"));
        // The gateway must have received the withdraw and no longer list the member.
        assertFalse(standIns.gateway.describe().contains("member " + userId));
    }

    @Test
    public void pushIsRegisteredForTheSignedInMember() throws Exception {
        loginGuest();
        String userId = Gamebase.getUserID();
        // This relies on the terms agreed in start; without them no push token would be expected.
        AppHost.await(() -> !standIns.push.getTokens(userId).isEmpty());
    }

    @Test
    public void googlePlayIsNotSignedWithoutAFirebaseUser() throws Exception {
        assertFalse(activity.isGooglePlaySigned());
        loginGuest();
        assertFalse(activity.isGooglePlaySigned());
    }

    @Test
    public void unconsumedPurchasesReachTheGameBeforeTheEndMark() throws Exception {
        loginGuest();
        BillingClient.setTestPurchase("GPA.0002", "token-0002");
        activity.purchaseItemByGameBase("gold_100");
        AppHost.await(() -> called("CabalJNI.CallVoidFuncSS(PaymentPurchaseResultWithProductID, "));
        // The first recorded purchase supplies paymentSeq and accessToken for the expected receipt
        // string.
        JSONObject purchase = standIns.purchase.getPurchases().get(0);

        activity.RequestPurchaseItemList();
        AppHost.await(() -> called("CabalJNI.CallVoidFuncS(RequestGamebaseConsumedItemResult, true)"));
        List<String> calls = calls();
        int receipt = calls.indexOf("CabalJNI.CallVoidFuncSSS(PaymentRequestResult, "
                + purchase.optString("paymentSeq") + ", gold_100, " + purchase.optString("accessToken") + ")");
        assertTrue(receipt >= 0);
        // indexOf gives -1 when the receipt is missing, so both checks are needed. The end mark is
        // known to be present from the wait above.
        assertTrue(receipt < calls.indexOf("CabalJNI.CallVoidFuncS(RequestGamebaseConsumedItemResult, true)"));
    }

    @Test
    public void pricesAreCutForTheGameAndAnUnknownProductIsAnError() throws Exception {
        loginGuest();
        activity.paymentGetCost(3, "gold_500");
        AppHost.await(() -> called("CabalJNI.SetItemCost(3, "));
        // The wait matches any cost for slot 3, then this checks that the price is 5.
        assertTrue(called("CabalJNI.SetItemCost(3, 5)"));
        activity.paymentGetCost(4, "gold_none");
        // The unknown product "gold_none" must give the cost "error".
        AppHost.await(() -> called("CabalJNI.SetItemCost(4, error)"));
    }

    @Test
    public void pauseAndStopReachTheGameOnlyOnceItsSessionIsOpen() throws Exception {
        // Before OpenMPSDK, leaving the app must send neither pause nor stop to the game.
        AppHost.home();
        assertFalse(called("CabalJNI.CallVoidFunc(OnCabalActivityPause)"));
        assertFalse(called("CabalJNI.CallVoidFunc(OnCabalActivityStop)"));

        activity = AppHost.launch();
        activity.OpenMPSDK();
        AppHost.home();
        List<String> calls = calls();
        int pause = calls.indexOf("CabalJNI.CallVoidFunc(OnCabalActivityPause)");
        assertTrue(pause >= 0);
        // Pause must come first; a missing stop gives -1 and fails this check.
        assertTrue(calls.indexOf("CabalJNI.CallVoidFunc(OnCabalActivityStop)") > pause);
    }

    @Test
    public void deviceServicesTakeTheGamesRequests() throws Exception {
        activity.SetClipBoard("coupon-123");
        AppHost.await(() -> ShadowToast.shownToastCount() > 1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("coupon-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.txt_copy_clipboard), ShadowToast.getTextOfLatestToast());

        activity.ShowAppReview();
        assertTrue(logged("ReviewManager", "launchReviewFlow"));

        // An empty ParaName must record the event with null values.
        activity.trackAppsFlyerEvent("{\"TypeName\":\"tutorial\",\"ParaName\":\"\",\"TypeValue\":\"\",\"Value\":\"\"}");
        // TypeValue "Int" turns "42" into the integer 42 under the key "lv".
        activity.trackAppsFlyerEvent("{\"TypeName\":\"level\",\"ParaName\":\"lv\",\"TypeValue\":\"Int\",\"Value\":\"42\"}");
        List<Map.Entry<String, Map<String, Object>>> events = AppsFlyerLib.getInstance().events();
        // The two newest events are read from the end of the list, oldest first.
        assertEquals("tutorial", events.get(events.size() - 2).getKey());
        assertEquals(null, events.get(events.size() - 2).getValue());
        assertEquals(42, events.get(events.size() - 1).getValue().get("lv"));

        activity.appLanguageDataChange("ko");
        // The language is kept in the AdjustFunnelPrefs preferences under "Language".
        assertEquals("ko", activity.getSharedPreferences("AdjustFunnelPrefs", Context.MODE_PRIVATE).getString("Language", null));

        activity.requestXignCodeCookie("salt");
        // Only the prefix is checked, because the cookie value that follows differs.
        assertTrue(called("CabalJNI.CallVoidFuncS(XignCodeCookieResult, "));
    }
}
