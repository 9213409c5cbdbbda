package com.cynovio.android.crash.ndk;

import java.io.File;

/**
 * Where native crash dumps are written.
 */
interface DumpDirectoryProvider {
    /**
     * The dump directory, created if needed, or null when it cannot be created.
     */
    File getDumpDirectory();
}
