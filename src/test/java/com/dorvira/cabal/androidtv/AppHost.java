package com.dorvira.cabal.androidtv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.dorvira.cabal.standins.StandIns;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The host: what a device does for the app, which Robolectric leaves to the host, and what the
 * user does, each a static method that the start calls ("host.follow gamebase://dismiss").
 * <p>
 * The system: at install it sets the clock to the real time and grants the manifest's normal
 * permissions; before the first activity it creates the manifest's content providers; at each
 * launch Play services are installed (version code from the setting host.gms.versionCode). An
 * activity that the app starts in its own package is created with its intent (create, start,
 * resume); when it finishes, its result goes back to the activity that started it for result, and
 * it is destroyed. A screen of another app that is started for result (Facebook login, Google
 * sign-in) stays open until the user answers it. A WebView's page starts and finishes as it loads
 * (HostWebView).
 * <p>
 * The user: follow a link on the page on top, pick an account or back out on the screen on top,
 * have a Google account on the device, leave the app (Home), receive a push message, tap the
 * notification.
 */
final class AppHost {
    /** The setting that gives the Play services version code; below 230815045 is the legacy sign-in. */
    static final String GMS_VERSION = "host.gms.versionCode";
    private static final long CURRENT_GMS_VERSION = 244933035L;

    /** The real clock: under Robolectric, System.currentTimeMillis is its own, paused clock. */
    private static final Clock REAL_TIME = Clock.systemUTC();
    private static Host host;

    private AppHost() {
    }

    /** A screen that the app started: its intent, and who started it for which request. */
    private static final class Screen {
        final Context starter;
        final Intent intent;
        final int requestCode;
        ActivityController<? extends Activity> controller;
        /** Whether its activity has come through onCreate (and start and resume, unless it finished). */
        boolean opened;
        boolean resumed;

        Screen(Context starter, Intent intent, int requestCode) {
            this.starter = starter;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** The host of one Robolectric application (a test or a start). */
    private static final class Host {
        final Application app = RuntimeEnvironment.getApplication();
        final Handler main = new Handler(Looper.getMainLooper());
        /** The screens that are open, the one on top last. */
        final List<Screen> screens = new ArrayList<>();
        /** The web pages that are loaded and not closed, the one on top last. */
        final List<WebView> pages = new ArrayList<>();
        /** What the host did, oldest first (opened and closed screens, starts outside the app). */
        final List<String> events = new ArrayList<>();
        Screen launched;
    }

    /** The host of the current application, or null before the launch. */
    private static Host host() {
        Host current = host;
        return current != null && current.app == RuntimeEnvironment.getApplication() ? current : null;
    }

    /**
     * Starts the activity as the system does: create, start and resume in one main-thread turn,
     * so work that the activity posts to the main thread runs only once it is in front.
     */
    static CabalActivity launch() throws Exception {
        Host h = install();
        // Play services, at the version the setting gives when the app is launched.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.setLongVersionCode(Long.getLong(GMS_VERSION, CURRENT_GMS_VERSION));
        shadowOf(h.app.getPackageManager()).installPackage(gms);
        // The SDK connects 100 ms after initialize(), as a background job that gives up while no
        // activity is started, and onCreate opens agree.db after initialize(). A device has SQLite
        // loaded by then; Robolectric loads its native library on first use, which can outlast
        // those 100 ms. It is loaded here first, on a database of its own.
        Context app = RuntimeEnvironment.getApplication();
        AgreeDbHelper warm = new AgreeDbHelper(app, "host-warmup.db", null, 1);
        warm.getAgreeTerms();
        warm.close();
        app.deleteDatabase("host-warmup.db");
        Screen launched = new Screen(null, null, -1);
        shadowOf(Looper.getMainLooper()).runPaused(
                () -> launched.controller = Robolectric.buildActivity(CabalActivity.class).setup());
        launched.opened = launched.resumed = true;
        h.launched = launched;
        inFront(h, true);
        return (CabalActivity) launched.controller.get();
    }

    /**
     * What the system has done before the first launch: the clock shows the real time (Robolectric's
     * starts near zero; waitOnMain moves it on), the manifest's normal permissions are granted, and
     * activity starts come to the host.
     */
    private static synchronized Host install() throws Exception {
        Host h = host();
        if (h != null) return h;
        h = new Host();
        SystemClock.setCurrentTimeMillis(REAL_TIME.millis());
        PackageManager pm = h.app.getPackageManager();
        PackageInfo app = pm.getPackageInfo(h.app.getPackageName(), PackageManager.GET_PERMISSIONS);
        for (String permission : app.requestedPermissions) {
            try {
                if (pm.getPermissionInfo(permission, 0).getProtection() == PermissionInfo.PROTECTION_NORMAL) {
                    shadowOf(h.app).grantPermissions(permission);
                }
            } catch (PackageManager.NameNotFoundException unknown) {
                // Not a permission the system defines: nothing to grant.
            }
        }
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
                started(who, intent);
                return null;
            }
        });
        host = h;
        return h;
    }

    /** An activity start, on the thread that made it: the system takes it and opens it in turn. */
    private static void started(Context who, Intent intent) {
        Host h = host();
        if (h == null) return;
        ShadowActivity.IntentForResult logged;
        do {
            logged = shadowOf(h.app).getNextStartedActivityForResult();
        } while (logged != null && logged.intent != intent);
        Screen screen = new Screen(who, intent, logged == null ? -1 : logged.requestCode);
        h.main.post(() -> open(h, screen));
    }

    private static void open(Host h, Screen screen) {
        ResolveInfo resolved = h.app.getPackageManager().resolveActivity(screen.intent, 0);
        if (resolved == null || !h.app.getPackageName().equals(resolved.activityInfo.packageName)) {
            h.events.add("started outside the app: " + screen.intent);
            // Another app's screen started for result stays open until the user answers it.
            if (screen.requestCode >= 0 && screen.starter instanceof Activity) h.screens.add(screen);
            return;
        }
        h.screens.add(screen);
        h.events.add("opened " + resolved.activityInfo.name);
        try {
            screen.controller = Robolectric.buildActivity(
                    Class.forName(resolved.activityInfo.name).asSubclass(Activity.class), screen.intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // An activity that finishes in onCreate is destroyed without being started, as on a device.
        Activity activity = screen.controller.create().get();
        if (!activity.isFinishing()) {
            screen.controller.start().postCreate(null).resume().visible();
            screen.resumed = true;
            inFront(h, true);
        }
        screen.opened = true;
        if (activity.isFinishing()) close(h, activity);
    }

    /** Called by HostActivity when an activity finishes, on the thread that finishes it. */
    static void finished(Activity activity) {
        Host h = host();
        if (h != null) h.main.post(() -> close(h, activity));
    }

    /**
     * Closes a finished activity that the host opened: it is paused, its result goes to the
     * activity that started it for result, and it is destroyed. One that finishes while it opens
     * is closed once it is open.
     */
    private static void close(Host h, Activity activity) {
        for (Screen screen : h.screens) {
            if (screen.controller == null || screen.controller.get() != activity) continue;
            if (!screen.opened) return;
            h.screens.remove(screen);
            if (screen.resumed) screen.controller.pause().stop();
            ShadowActivity finished = shadowOf(activity);
            h.events.add("closed " + activity.getClass().getName() + " (result " + finished.getResultCode() + ")");
            answer(screen, finished.getResultCode(), finished.getResultIntent());
            screen.controller.destroy();
            h.pages.removeIf(page -> activityOf(page.getContext()) == activity);
            return;
        }
    }

    /** Hands a screen's result to the activity that started it for result. */
    private static void answer(Screen screen, int resultCode, Intent data) {
        if (screen.requestCode >= 0 && screen.starter instanceof Activity) {
            shadowOf((Activity) screen.starter).receiveResult(screen.intent, resultCode, data);
        }
    }

    /** Whether the app's process is in the foreground, as ActivityManager reports it. */
    private static void inFront(Host h, boolean front) {
        ActivityManager manager = h.app.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) return;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (h.app.getPackageName().equals(process.processName)) {
                process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            }
        }
    }

    /** Called by HostWebView when a page is loaded. */
    static void pageLoaded(WebView page) {
        Host h = host();
        if (h == null) return;
        h.pages.remove(page);
        h.pages.add(page);
    }

    /** Called by HostWebView when a WebView is destroyed. */
    static void pageClosed(WebView page) {
        Host h = host();
        if (h != null) h.pages.remove(page);
    }

    /** What the host did since the launch, oldest first. */
    static List<String> events() {
        Host h = host();
        return h == null ? new ArrayList<>() : new ArrayList<>(h.events);
    }

    /** The address of the page on top, or null when none is loaded. */
    static String pageOnTop() {
        Host h = host();
        return h == null || h.pages.isEmpty() ? null : topPage().getUrl();
    }

    /** The screen on top, or null when none is open above the launched activity. */
    static String screenOnTop() {
        Host h = host();
        if (h == null || h.screens.isEmpty()) return null;
        Screen top = h.screens.get(h.screens.size() - 1);
        return top.controller != null ? top.controller.get().getClass().getName() : String.valueOf(top.intent);
    }

    /**
     * The main thread waits as a device's does: time passes (Robolectric's clock follows the real
     * one, so delayed work comes due), it runs what is posted to it, and between turns it stays
     * runnable, as a looper that waits in native code does, so code that checks whether the main
     * thread is available posts to it rather than running on its own thread.
     */
    static void waitOnMain(long millis) {
        long end = REAL_TIME.millis() + millis;
        long passed = REAL_TIME.millis();
        do {
            long now = REAL_TIME.millis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - passed));
            passed = now;
            Thread.yield();
        } while (passed < end);
    }

    /** Waits on the main thread until the condition holds, for 15 seconds at most. */
    static void await(BooleanSupplier condition) {
        long end = REAL_TIME.millis() + 15000;
        while (!condition.getAsBoolean() && REAL_TIME.millis() < end) waitOnMain(20);
        assertTrue(condition.getAsBoolean());
    }

    // The user's part.

    /**
     * The user follows a link on the page on top, named by its text on the page ("Agree to all")
     * or by its URL: the page's WebViewClient handles the URL first, else the page loads it.
     */
    static void follow(String link) {
        WebView page = topPage();
        if (page != null) go(page, linkOn(page, link));
    }

    private static void go(WebView page, String url) {
        WebViewClient client = shadowOf(page).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(page, url)) page.loadUrl(url);
    }

    /** The page on top: the newest page in the activity on top (its own or a popup's), else the newest. */
    private static WebView topPage() {
        Host h = host();
        if (h == null || h.pages.isEmpty()) {
            System.out.println("host: no web page is open");
            return null;
        }
        Activity top = h.launched == null ? null : h.launched.controller.get();
        for (Screen screen : h.screens) {
            if (screen.controller != null) top = screen.controller.get();
        }
        for (int i = h.pages.size() - 1; i >= 0; i--) {
            if (activityOf(h.pages.get(i).getContext()) == top) return h.pages.get(i);
        }
        return h.pages.get(h.pages.size() - 1);
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * The address of the link with this text on the page, as the page's server sends it. A URL,
     * or text that names no link, is taken as it is.
     */
    private static String linkOn(WebView page, String text) {
        String address = page.getUrl();
        if (address == null || !address.startsWith("http") || text.contains("://")) return text;
        try (InputStream in = new URL(address).openStream()) {
            Matcher link = Pattern.compile("<a href=\"([^\"]*)\">([^<]*)</a>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (link.find()) {
                if (link.group(2).equalsIgnoreCase(text.trim())) return link.group(1);
            }
        } catch (IOException unreachable) {
            // A page that can't be had has no links.
        }
        return text;
    }

    /**
     * The user signs in on the web login page: its form is sent with the account in its text
     * field, and the page goes where the answer redirects it (null if the page has no form).
     */
    private static String signIn(WebView page, String account) {
        try (InputStream in = new URL(page.getUrl()).openStream()) {
            Matcher form = Pattern.compile("<form action=\"([^\"]*)\">(.*?)</form>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!form.find()) return null;
            StringBuilder query = new StringBuilder();
            Matcher input = Pattern.compile("<input (?:type=\"hidden\" )?name=\"([^\"]*)\"(?: value=\"([^\"]*)\")?>").matcher(form.group(2));
            while (input.find()) {
                query.append(query.length() == 0 ? "?" : "&").append(input.group(1)).append('=')
                        .append(URLEncoder.encode(input.group(2) != null ? input.group(2) : account, StandardCharsets.UTF_8));
            }
            HttpURLConnection sent = (HttpURLConnection) new URL(new URL(page.getUrl()), form.group(1) + query).openConnection();
            sent.setInstanceFollowRedirects(false);
            return sent.getHeaderField("Location");
        } catch (IOException unreachable) {
            return null;
        }
    }

    /**
     * The user picks an account on the sign-in screen on top: Facebook login and Google sign-in
     * answer with the account's token or server auth code; on a web login page (Apple) the user
     * signs in as the account on the page's form.
     */
    static void pick(String account) {
        Screen screen = topScreen();
        if (screen == null) return;
        Intent request = screen.intent;
        Intent result = new Intent();
        if (screen.controller != null) {
            WebView page = topPage();
            String signedIn = page == null ? null : signIn(page, account);
            if (signedIn != null) go(page, signedIn);
            return;
        } else if (LoginManager.ACTION_LOGIN.equals(request.getAction())) {
            result.putExtra(LoginManager.EXTRA_TOKEN, "fb-token-" + account).putExtra(LoginManager.EXTRA_USER_ID, account);
        } else if (GoogleSignIn.ACTION_SIGN_IN.equals(request.getAction())) {
            String code = request.getStringExtra("serverAuthCodeClientId") == null ? null : "google-code-" + account;
            result.putExtra(GoogleSignIn.EXTRA_ACCOUNT, new GoogleSignInAccount(account, account, account, null, null, null, null, code));
        } else {
            System.out.println("host: the screen on top is no sign-in screen: " + request);
            return;
        }
        host().screens.remove(screen);
        answer(screen, Activity.RESULT_OK, result);
    }

    /** The user backs out of the screen on top (the Back key). */
    static void back() {
        Screen screen = topScreen();
        if (screen == null) return;
        if (screen.controller != null) {
            screen.controller.get().onBackPressed();
        } else {
            host().screens.remove(screen);
            answer(screen, Activity.RESULT_CANCELED, new Intent());
        }
    }

    private static Screen topScreen() {
        Host h = host();
        if (h == null || h.screens.isEmpty()) {
            System.out.println("host: no screen is open");
            return null;
        }
        return h.screens.get(h.screens.size() - 1);
    }

    /** The user has this Google account on the device (the account type com.google). */
    static void addGoogleAccount(String name) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
    }

    /** The user leaves the app for the home screen: its activities are paused and stopped. */
    static void home() {
        Host h = host();
        if (h == null) return;
        List<Screen> shown = new ArrayList<>(h.screens);
        if (h.launched != null) shown.add(0, h.launched);
        for (Screen screen : shown) {
            if (screen.controller == null || !screen.resumed) continue;
            screen.controller.pause().stop();
            screen.resumed = false;
        }
        inFront(h, false);
    }

    /**
     * A push message with this title and body reaches the device: the system starts the app's
     * messaging service with it, as Play services delivers a Firebase message.
     */
    static void push(String title, String body) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("title", title).putExtra("body", body);
        ResolveInfo service = app.getPackageManager().resolveService(message, 0);
        Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(Service.class), message)
                .create().startCommand(0, 1).destroy();
    }

    /** The user taps the newest notification: its content intent is sent. */
    static void tapNotification() throws Exception {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        StatusBarNotification[] shown = manager.getActiveNotifications();
        if (shown.length == 0) {
            System.out.println("host: no notification is shown");
            return;
        }
        StatusBarNotification newest = shown[shown.length - 1];
        Notification notification = newest.getNotification();
        if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(newest.getTag(), newest.getId());
        notification.contentIntent.send();
    }

    // The system's part before the first activity.

    /** The server stand-ins started and the app installed, as the start and each app test begin. */
    static StandIns startStandIns() throws Exception {
        StandIns standIns = StandIns.start();
        useAndroidHttpRules();
        installProviders();
        return standIns;
    }

    private static boolean androidHttp;

    /**
     * Android's HttpURLConnection lets a POST write its body without setDoOutput(true); the JDK's,
     * which carries the app's HTTP here, refuses that. Every http connection is opened with
     * output allowed, as on the device (the JDK still sends a GET unless a body is written).
     */
    private static synchronized void useAndroidHttpRules() throws IOException {
        if (androidHttp) return;
        URL plain = new URL("http://localhost/");
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    URLConnection connection = new URL(plain, url.toExternalForm()).openConnection();
                    connection.setDoOutput(true);
                    return connection;
                }
            });
        } catch (Error alreadySet) {
            // Set by an earlier run in this JVM.
        }
        androidHttp = true;
    }

    /** Installs the app and creates the content providers that the manifest declares, in manifest order. */
    private static void installProviders() throws Exception {
        install();
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers == null) return;
        for (ProviderInfo provider : info.providers) {
            if (!provider.name.startsWith("androidx.")) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        }
    }
}
