/*
 * Builds the native crash dump directory, toast/native/crash/dump under the storage base
 * directory. It creates each missing level and returns null if creation fails.
 */
package com.cynovio.android.crash.ndk;

import storage.AppStorage;

import java.io.File;

class DefaultDumpDirectoryProvider implements DumpDirectoryProvider {
    private final AppStorage storage;

    DefaultDumpDirectoryProvider(AppStorage storage) {
        this.storage = storage;
    }

    private File nativeDirectory() {
        return new File(storage.getBaseDirectory(), "toast/native");
    }

    @Override
    public File getDumpDirectory() {
        File nativeDirectory = nativeDirectory();
        // mkdirs returns false for a directory that already exists, so the existence checks here
        // and below keep repeat calls from returning null.
        if (!nativeDirectory.isDirectory() && !nativeDirectory.mkdirs()) {
            return null;
        }

        File dumpPath = new File(nativeDirectory, "crash/dump");
        if (!dumpPath.exists() && !dumpPath.mkdirs()) {
            return null;
        }

        return dumpPath;
    }
}
