package util;

import android.os.Looper;

/**
 * Argument and thread checks of the SDK modules: a bad argument throws IllegalArgumentException,
 * the wrong thread IllegalStateException, each with the given message.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkStringNotNull(String value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkNotEmpty(CharSequence value, String message) {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkNotNullOrEmpty(CharSequence value, String message) {
        checkNotEmpty(value, message);
    }

    private static boolean isMainThread() {
        Looper mainLooper = Looper.getMainLooper();
        return mainLooper != null && mainLooper.getThread() == Thread.currentThread();
    }

    public static void checkMainThread() {
        checkMainThread("This method must be called from the main thread.");
    }

    public static void checkMainThread(String message) {
        if (!isMainThread()) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkNotMainThread() {
        checkNotMainThread("This method must not be called from the main thread.");
    }

    public static void checkNotMainThread(String message) {
        if (isMainThread()) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkWorkerThread(String message) {
        checkNotMainThread(message);
    }

    /**
     * The check of work that does file or network I/O: it must run off the main thread.
     */
    public static void check() {
        checkNotMainThread();
    }
}
