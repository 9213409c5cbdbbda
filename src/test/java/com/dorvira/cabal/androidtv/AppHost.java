package com.dorvira.cabal.androidtv;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

/**
 * What the system does for the app before its first activity, which Robolectric leaves to the
 * host: it creates the content providers that the manifest declares, in manifest order.
 */
final class AppHost {
    private AppHost() {
    }

    /**
     * Starts the activity as the system does: create, start and resume in one main-thread turn,
     * so work that the activity posts to the main thread runs only once it is in front.
     */
    static CabalActivity launch() {
        // The SDK connects 100 ms after initialize(), as a background job that gives up while no
        // activity is started, and onCreate opens agree.db after initialize(). A device has SQLite
        // loaded by then; Robolectric loads its native library on first use, which can outlast
        // those 100 ms. It is loaded here first, on a database of its own.
        Context app = RuntimeEnvironment.getApplication();
        AgreeDbHelper warm = new AgreeDbHelper(app, "host-warmup.db", null, 1);
        warm.getAgreeTerms();
        warm.close();
        app.deleteDatabase("host-warmup.db");
        CabalActivity[] activity = new CabalActivity[1];
        Shadows.shadowOf(Looper.getMainLooper()).runPaused(
                () -> activity[0] = Robolectric.buildActivity(CabalActivity.class).setup().get());
        return activity[0];
    }

    private static boolean androidHttp;

    /**
     * Android's HttpURLConnection lets a POST write its body without setDoOutput(true); the JDK's,
     * which carries the app's HTTP here, refuses that. Every http connection is opened with
     * output allowed, as on the device (the JDK still sends a GET unless a body is written).
     */
    static synchronized void useAndroidHttpRules() throws IOException {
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

    static void installProviders() throws Exception {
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
