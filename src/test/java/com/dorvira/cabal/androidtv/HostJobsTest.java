package com.dorvira.cabal.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import com.dorvira.cabal.nativelib.NativeGameLibrary;
import com.dorvira.cabal.standins.StandIns;
import com.pridalio.android.gamebase.Gamebase;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs that need the host's system and user parts: screens the app opens, sign-in screens,
 * push delivery and notifications, each through CabalActivity as the start joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostJobsTest {
    private StandIns standIns;
    private CabalActivity activity;
    /** The game's calls before this test: the recorder keeps them for the JVM. */
    private static int callsBefore;

    @Before
    public void launch() throws Exception {
        callsBefore = NativeGameLibrary.calls().size();
        standIns = StandIns.start();
        AppHost.useAndroidHttpRules();
        AppHost.installProviders();
        activity = AppHost.launch();
        await(Gamebase::isInitialized);
    }

    @After
    public void stop() {
        standIns.close();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The SDK keeps its preferences for the JVM, so a job that logs in ends logged out. */
    private void logout() throws InterruptedException {
        long signouts = count("CabalJNI.CallVoidFuncS(GooglePlaySyncResult, signout)");
        activity.logout();
        await(() -> count("CabalJNI.CallVoidFuncS(GooglePlaySyncResult, signout)") == signouts + 1);
    }

    private static List<String> calls() {
        List<String> calls = NativeGameLibrary.calls();
        return calls.subList(callsBefore, calls.size());
    }

    private static long count(String call) {
        return calls().stream().filter(call::equals).count();
    }

    private static boolean called(String prefix) {
        return calls().stream().anyMatch(c -> c.startsWith(prefix));
    }

    private static boolean logged(String prefix) {
        return ShadowLog.getLogsForTag("CABAL").stream().anyMatch(log -> log.msg.startsWith(prefix));
    }

    private static void awaitScreen(String name) throws InterruptedException {
        await(() -> String.valueOf(AppHost.screenOnTop()).contains(name));
    }

    @Test
    public void signInScreensLogInTheAccountThatIsPickedAndNothingOnBackingOut() throws Exception {
        activity.loginFacebook();
        awaitScreen("com.facebook.LOGIN");
        AppHost.back();
        await(() -> logged("Login failed- errorCode: 3001"));
        activity.loginFacebook();
        awaitScreen("com.facebook.LOGIN");
        AppHost.pick("alice");
        await(() -> called("CabalJNI.CallVoidFuncSSS(LoginEGMP, facebook, "));
        assertEquals(1, calls().stream().filter(c -> c.startsWith("CabalJNI.CallVoidFuncSSS(LoginEGMP")).count());

        // Google's Credential Manager path (current Play services) offers the device's account.
        logout();
        activity.loginGoogle();
        await(() -> logged("Login failed- errorCode: 3009"));
        assertFalse(called("CabalJNI.CallVoidFuncSSS(LoginEGMP, google, "));
        AppHost.addGoogleAccount("bob@example.com");
        activity.loginGoogle();
        await(() -> called("CabalJNI.CallVoidFuncSSS(LoginEGMP, google, "));
        logout();
    }

    @Test
    public void syncFacebookOnAGuestMapsThePickedAccount() throws Exception {
        activity.loginGuest();
        await(() -> called("CabalJNI.CallVoidFuncSSS(LoginEGMP, guest, "));
        activity.syncFacebook();
        awaitScreen("com.facebook.LOGIN");
        AppHost.pick("carol");
        await(() -> called("CabalJNI.CallVoidFuncS(AccountSyncResult, ok)"));
        assertEquals(Gamebase.getUserID(), standIns.gateway.ownerOf("facebook", "fb-token-carol"));
        logout();
    }

    @Test
    public void aWebViewOpensAsItsOwnScreenAndADismissLinkClosesIt() throws Exception {
        activity.showWebViewReal("http://127.0.0.1/notice");
        awaitScreen("GamebaseWebViewActivity");
        AppHost.follow("gamebase://dismiss");
        await(() -> AppHost.screenOnTop() == null);
    }

    @Test
    public void aPushInTheBackgroundPostsANotificationWhoseTapOpensTheGame() throws Exception {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        AppHost.home();
        AppHost.push("Event", "tonight");
        await(() -> notifications.getActiveNotifications().length == 1);
        StatusBarNotification shown = notifications.getActiveNotifications()[0];
        assertEquals("Event", shown.getNotification().extras.getString(Notification.EXTRA_TITLE));

        int toasts = ShadowToast.shownToastCount();
        AppHost.tapNotification();
        // The game's activity comes up again (and refuses the licence again).
        await(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("InitFail"));
    }
}
