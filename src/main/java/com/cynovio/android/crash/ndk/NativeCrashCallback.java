package com.cynovio.android.crash.ndk;

/**
 * Called by the native crash handler after it wrote a dump file.
 */
public interface NativeCrashCallback {
    void onCrash(String dumpPath);
}
