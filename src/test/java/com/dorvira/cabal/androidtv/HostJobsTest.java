package com.dorvira.cabal.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;
import com.dorvira.cabal.nativelib.NativeGameLibrary;
import com.dorvira.cabal.standins.StandIns;
import com.pridalio.android.gamebase.Gamebase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs that need the host's system and user parts: screens the app opens, sign-in screens,
 * push delivery and notifications, each through CabalActivity as the start joins it.
 * <p>
 * Each job starts the app afresh, as a new process: the SDK keeps process-wide singletons (its
 * preferences, the login lock, the open terms popup), and Robolectric runs tests of the same
 * configuration in one sandbox. So each test names an instrumented package of its own, one that
 * holds no classes ("hostjobs.*"), which changes nothing but gives it its own sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public class HostJobsTest {
    /**
     * Set before every test and closed after it.
     */
    private StandIns standIns;
    /**
     * Set only by launch(), so each test calls launch() before touching it.
     */
    private CabalActivity activity;

    @Before
    public void install() throws Exception {
        standIns = AppHost.startStandIns();
    }

    /** The game's activity launched, as each job starts. */
    private void launch() throws Exception {
        activity = AppHost.launch();
        // Waits for the SDK to initialize, so no login or sync call reaches it early.
        AppHost.await(Gamebase::isInitialized);
        // A first run: the terms popup comes up over the game before the job starts.
        AppHost.await(() -> AppHost.pageOnTop() != null);
    }

    @After
    public void stop() {
        standIns.close();
    }


    /**
     * Used where the number matters, not just presence; a second LoginEGMP would mean a cancelled
     * sign-in still logged in.
     */
    private static long count(String prefix) {
        return NativeGameLibrary.calls().stream().filter(c -> c.startsWith(prefix)).count();
    }

    private static boolean called(String prefix) {
        return count(prefix) > 0;
    }

    /**
     * Scans every line under the CABAL tag for one starting with the prefix.
     */
    private static boolean logged(String prefix) {
        return ShadowLog.getLogsForTag("CABAL").stream().anyMatch(log -> log.msg.startsWith(prefix));
    }

    private static void awaitScreen(String name) {
        // String.valueOf turns a null screen (the game on top) into "null", so contains never
        // throws while waiting.
        AppHost.await(() -> String.valueOf(AppHost.screenOnTop()).contains(name));
    }

    /**
     * Backing out of the Facebook screen logs error 3001. The later pick gives exactly one
     * facebook LoginEGMP, which count checks at the end.
     */
    @Test
    @Config(instrumentedPackages = "hostjobs.signin")
    public void signInScreensLogInTheAccountThatIsPickedAndNothingOnBackingOut() throws Exception {
        launch();
        activity.loginFacebook();
        awaitScreen("com.facebook.LOGIN");
        AppHost.back();
        AppHost.await(() -> logged("Login failed- errorCode: 3001"));
        activity.loginFacebook();
        awaitScreen("com.facebook.LOGIN");
        AppHost.pick("alice");
        // The prefix ends after the provider, so it matches whatever member ID follows.
        AppHost.await(() -> called("CabalJNI.CallVoidFuncSSS(LoginEGMP, facebook, "));
        assertEquals(1, count("CabalJNI.CallVoidFuncSSS(LoginEGMP"));

        // Google's Credential Manager path (current Play services) offers the device's account.
        activity.logout();
        // Waits for the signout result so the Google login starts with no session.
        AppHost.await(() -> called("CabalJNI.CallVoidFuncS(GooglePlaySyncResult, signout)"));
        activity.loginGoogle();
        // With no Google account on the device the login fails with 3009, and no google LoginEGMP
        // is sent.
        AppHost.await(() -> logged("Login failed- errorCode: 3009"));
        assertFalse(called("CabalJNI.CallVoidFuncSSS(LoginEGMP, google, "));
        // After an account is added, the same call reaches LoginEGMP.
        AppHost.addGoogleAccount("bob@example.com");
        activity.loginGoogle();
        AppHost.await(() -> called("CabalJNI.CallVoidFuncSSS(LoginEGMP, google, "));
    }

    @Test
    @Config(instrumentedPackages = "hostjobs.legacy")
    public void olderPlayServicesSignInWithTheLegacyGoogleScreen() throws Exception {
        // Set only around launch and cleared in finally, even if launch throws, so the older
        // version does not reach other tests in the same JVM.
        System.setProperty(AppHost.GMS_VERSION, "200000000");
        try {
            launch();
        } finally {
            System.clearProperty(AppHost.GMS_VERSION);
        }
        activity.loginGoogle();
        awaitScreen("GOOGLE_SIGN_IN");
        AppHost.pick("carol@example.com");
        AppHost.await(() -> called("CabalJNI.CallVoidFuncSSS(LoginEGMP, google, "));
    }

    @Test
    @Config(instrumentedPackages = "hostjobs.sync")
    public void syncFacebookOnAGuestMapsThePickedAccount() throws Exception {
        launch();
        activity.loginGuest();
        AppHost.await(() -> called("CabalJNI.CallVoidFuncSSS(LoginEGMP, guest, "));
        activity.syncFacebook();
        awaitScreen("com.facebook.LOGIN");
        AppHost.pick("carol");
        AppHost.await(() -> called("CabalJNI.CallVoidFuncS(AccountSyncResult, ok)"));
        // The picked account's token, "fb-token-" plus the picked name, must now belong to the
        // logged-in guest's user ID.
        assertEquals(Gamebase.getUserID(), standIns.gateway.ownerOf("facebook", "fb-token-carol"));
    }

    @Test
    @Config(instrumentedPackages = "hostjobs.forced")
    public void syncFacebookOfAnotherMemberMapsForciblyAndAgainAnswersThatTheMemberHasOne() throws Exception {
        launch();
        activity.loginFacebook();
        awaitScreen("com.facebook.LOGIN");
        AppHost.pick("alice");
        AppHost.await(() -> called("CabalJNI.CallVoidFuncSSS(LoginEGMP, facebook, "));
        activity.logout();
        AppHost.await(() -> called("CabalJNI.CallVoidFuncS(GooglePlaySyncResult, signout)"));
        activity.loginGuest();
        AppHost.await(() -> called("CabalJNI.CallVoidFuncSSS(LoginEGMP, guest, "));
        activity.syncFacebook();
        awaitScreen("com.facebook.LOGIN");
        AppHost.pick("alice");
        AppHost.await(() -> called("CabalJNI.CallVoidFuncS(AccountSyncResult, ok)"));
        assertEquals(Gamebase.getUserID(), standIns.gateway.ownerOf("facebook", "fb-token-alice"));
        // The second link skips the IdP logout (Facebook is now the last provider) and still maps.
        activity.syncFacebook();
        AppHost.await(() -> called("CabalJNI.CallVoidFuncS(AccountSyncResult, mismatch)"));
    }

    /**
     * Following "Agree to all" on the terms page writes the agreement asynchronously, so the test
     * polls agree.db until the flag reads 1.
     */
    @Test
    @Config(instrumentedPackages = "hostjobs.terms")
    public void theFirstRunTermsAreAgreedOnTheirPageAndTheNextLoginRegistersPush() throws Exception {
        launch();
        assertTrue(AppHost.pageOnTop().endsWith("/terms"));
        AppHost.follow("Agree to all");
        AgreeDbHelper agree = new AgreeDbHelper(activity, "agree.db", null, 1);
        AppHost.await(() -> agree.getAgreeTerms() == 1);
        agree.close();
        SharedPreferences choices = activity.getSharedPreferences("AdjustFunnelPrefs", Context.MODE_PRIVATE);
        // All three choices in AdjustFunnelPrefs come from the one "Agree to all" link.
        assertTrue(choices.getBoolean("enablePush", false));
        assertTrue(choices.getBoolean("adAgreement", false) && choices.getBoolean("adagreementNight", false));

        activity.loginGuest();
        AppHost.await(() -> logged("registerPush success"));
        assertTrue(standIns.push.getRequestCount() > 0);
    }

    @Test
    @Config(instrumentedPackages = "hostjobs.webviews")
    public void webViewsOpenAsTheirOwnScreenAndCloseOnADismissLinkOrBack() throws Exception {
        launch();
        activity.showWebViewReal("http://127.0.0.1/notice");
        awaitScreen("GamebaseWebViewActivity");
        AppHost.follow("gamebase://dismiss");
        AppHost.await(() -> AppHost.screenOnTop() == null);

        activity.showCSCenter("1");
        awaitScreen("GamebaseWebViewActivity");
        assertTrue(AppHost.pageOnTop().contains("/contact"));
        AppHost.back();
        AppHost.await(() -> logged("close CSCenter"));
    }

    @Test
    @Config(instrumentedPackages = "hostjobs.weblogin")
    public void aWebLoginPageSignsInTheAccountToItsMemberAgainAndBackingOutCancels() throws Exception {
        launch();
        activity.loginApple();
        awaitScreen("AppleIdWebLoginActivity");
        AppHost.back();
        AppHost.await(() -> logged("Login failed- errorCode: 3001"));
        activity.loginApple();
        awaitScreen("AppleIdWebLoginActivity");
        AppHost.pick("alice");
        AppHost.await(() -> called("CabalJNI.CallVoidFuncSSS(LoginEGMP, appleid, "));
        // The member ID from the first web login; signing in the same picked account again must
        // give it back.
        String member = Gamebase.getUserID();
        activity.logout();
        AppHost.await(() -> called("CabalJNI.CallVoidFuncS(GooglePlaySyncResult, signout)"));
        activity.loginApple();
        awaitScreen("AppleIdWebLoginActivity");
        AppHost.pick("alice");
        // Two appleid logins to the same member: the first one and this one after logout.
        AppHost.await(() -> count("CabalJNI.CallVoidFuncSSS(LoginEGMP, appleid, " + member + ", ") == 2);
    }

    @Test
    @Config(instrumentedPackages = "hostjobs.push")
    public void aPushInTheBackgroundPostsANotificationWhoseTapOpensTheGame() throws Exception {
        launch();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // With the game in front, a push posts no notification.
        AppHost.push("Hello", "in front");
        assertEquals(0, notifications.getActiveNotifications().length);

        // With the app sent home, the next push posts exactly one notification carrying the push's
        // title.
        AppHost.home();
        AppHost.push("Event", "tonight");
        AppHost.await(() -> notifications.getActiveNotifications().length == 1);
        StatusBarNotification shown = notifications.getActiveNotifications()[0];
        assertEquals("Event", shown.getNotification().extras.getString(Notification.EXTRA_TITLE));

        // Counted before the tap, so exactly one new toast shows that the relaunched activity
        // refused its licence again.
        int toasts = ShadowToast.shownToastCount();
        AppHost.tapNotification();
        // The game's activity comes up again (and refuses the licence again).
        AppHost.await(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("InitFail"));
    }
}
