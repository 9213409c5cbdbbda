/*
 * Tests whether the caller is on the main looper's thread, and queues work there; post always
 * queues, even from the main thread.
 */
package util;

import android.os.Handler;
import android.os.Looper;

/**
 * Main thread test and post.
 */
public final class MainThreadUtil {
    private MainThreadUtil() {}

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
