/*
 * Native crash handler setup behind an interface; NativeCrashReporter receives its implementation
 * through its constructor.
 */
package com.cynovio.android.crash.ndk;

public interface NativeCrashApi {
    boolean initialize(String reportDirectoryPath, NativeCrashCallback listener);
}
