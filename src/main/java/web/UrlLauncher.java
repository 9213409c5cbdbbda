package web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import core.Logger2;

/**
 * Opens a URL in the app that handles it (the browser for web links).
 */
public final class UrlLauncher {
    private UrlLauncher() {
    }

    /**
     * Only logs when no app can open the URL.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.error("UrlLauncher", "No activity can open " + url, e);
        }
    }
}
