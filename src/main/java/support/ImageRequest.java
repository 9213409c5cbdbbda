/*
 * Fetches one image with HttpURLConnection, decodes it and wraps the result in a Future that is
 * already complete. load therefore blocks its caller for the whole download. A non-2xx status, an
 * IOException or a RuntimeException is logged and gives null. A null from decodeStream for data it
 * cannot decode passes through unchanged.
 */
package support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.push.executor.ImmediateFutures;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

/**
 * Downloads one image for a notification. load runs in the calling (worker) thread and returns
 * the finished result: the bitmap, or null when it could not be fetched or decoded.
 */
public class ImageRequest {
    /**
     * Used as the limit for connecting and, separately, as the limit for each read wait.
     */
    private static final int TIMEOUT_MS = 10000;

    private final String url;

    public ImageRequest(String url) {
        this.url = url;
    }

    public Future load(Context context) {
        return ImmediateFutures.completedFuture(download());
    }

    private Bitmap download() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            // Integer division by 100 gives the status class. For example, 204 gives 2 and passes,
            // while 304 gives 3 and fails.
            if (connection.getResponseCode() / 100 != 2) {
                core.Logger2.warn("ImageRequest", "Failed to load image (" + connection.getResponseCode() + "): " + url);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException | RuntimeException e) {
            core.Logger2.error("ImageRequest", "Failed to load image: " + url, e);
            return null;
        } finally {
            // This runs on every path, including the early returns, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
