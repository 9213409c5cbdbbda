/*
 * Wraps the native crash_handler library. The static block tries to load it when the class loads.
 * initialize passes the dump path to native code and keeps the returned handle and the callback,
 * and native code later calls onNativeCrash to forward a written dump's path to that callback.
 * When the library did not load, initialize and dispose skip their native calls.
 */
package com.cynovio.android.crash.ndk;

import androidx.annotation.NonNull;

import common.InternalLogger;

@SuppressWarnings({"JniMissingFunction", "UnusedReturnValue"})
class JniNativeCrashApi implements NativeCrashApi {
    private static final String TAG = "JniNativeCrashApi";

    // Set once by the static block; while it is false no native method may be called, since each
    // would throw UnsatisfiedLinkError.
    private static boolean sLibLoaded;
    // Opaque native handle from nativeInit; zero means no handler exists, so dispose does nothing
    // and initialize reports failure.
    private long mCrashHandler;
    private NativeCrashCallback mListener;

    static {
        boolean loaded;
        try {
            System.loadLibrary("crash_handler");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            InternalLogger.warn(TAG, "libcrash_handler could not be loaded. This APK may not have been compiled for this device's architecture. NDK crashes will not be reported:\n" + e.getLocalizedMessage());
            loaded = false;
        }
        sLibLoaded = loaded;
    }

    private native long nativeInit(String dumpPath);

    private native void nativeDispose(long crashHandlerPtr);

    public void dispose() {
        if (sLibLoaded && mCrashHandler != 0) {
            nativeDispose(mCrashHandler);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        dispose();
    }

    @Override
    public boolean initialize(@NonNull String dumpPath, NativeCrashCallback callback) {
        if (sLibLoaded) {
            mCrashHandler = nativeInit(dumpPath);
        }

        mListener = callback;

        return sLibLoaded && mCrashHandler != 0;
    }

    // Invoked from native code after a crash dump has been written.
    @SuppressWarnings("unused")
    void onNativeCrash(String dumpPath) {
        InternalLogger.debug(TAG, "Native crash has occurred.");

        NativeCrashCallback listener = mListener;
        if (listener != null) {
            listener.onCrash(dumpPath);
        }
    }
}
