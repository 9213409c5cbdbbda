/*
 * Connects native crash capture to the crash report pipeline. initialize gets the dump directory,
 * deletes any .dmp files already in it, then registers a callback with the native API. When native
 * code reports a dump, the callback builds a CrashReport pointing at the dump path and hands it to
 * the CrashReportSink. create wires the JNI implementation and the default directory provider
 * around a context's storage.
 */
package com.cynovio.android.crash.ndk;

import android.content.Context;

import storage.ContextStorage;

import common.InternalLogger;

import crashreport.CrashReport;
import crashreport.CrashReportSink;
import crashreport.NativeCrashListener;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeCrashReporter implements NativeCrashListener {
    private final NativeCrashApi crashApi;
    private final DumpDirectoryProvider dumpDirectoryProvider;
    private final CrashReportSink reporter;
    /**
     * True only while the crash callback is sending a report, and false before and after.
     */
    private final AtomicBoolean reporting;

    NativeCrashReporter(NativeCrashApi crashApi, DumpDirectoryProvider dumpDirectoryProvider, CrashReportSink reporter) {
        this.crashApi = crashApi;
        this.dumpDirectoryProvider = dumpDirectoryProvider;
        this.reporter = reporter;
        this.reporting = new AtomicBoolean(false);
    }

    public static NativeCrashListener create(Context context, CrashReportSink reporter) {
        ContextStorage contextStorage = new ContextStorage(context);
        NativeCrashApi crashApi = new JniNativeCrashApi();
        DumpDirectoryProvider directoryProvider = new DefaultDumpDirectoryProvider(contextStorage);
        return new NativeCrashReporter(crashApi, directoryProvider, reporter);
    }

    private void deleteOldDumps(File dumpDirectory) {
        // Subdirectories and files without the .dmp suffix are kept; a failed delete is only
        // logged, and the loop goes on to the next file.
        for (File oldFile : dumpDirectory.listFiles()) {
            if (oldFile.isDirectory()) {
                continue;
            }

            if (oldFile.getName().endsWith(".dmp")) {
                if (oldFile.delete()) {
                    InternalLogger.debug("NativeCrashReporter", "Dump file has been deleted: " + oldFile.getName());
                } else {
                    InternalLogger.warn("NativeCrashReporter", "Failed to delete dump file.");
                }
            }
        }
    }

    private void reportNativeCrash(String dumpPath) {
        CrashReport report = CrashReport.newBuilder()
                .setMessage("Native uncaught exception.")
                .setPlatform("android-cpp")
                .setDumpFormat("breakpad")
                .setDumpPath(dumpPath)
                .build();
        reporter.send(report);
    }

    @Override
    public void initialize() {
        // A null directory means it could not be created, so no native handler is registered at
        // all.
        File dumpDirectory = dumpDirectoryProvider.getDumpDirectory();
        if (dumpDirectory == null) {
            return;
        }

        try {
            deleteOldDumps(dumpDirectory);

            NativeCrashCallback callback = new NativeCrashCallback() {
                @Override
                public void onCrash(String dumpPath) {
                    reporting.set(true);
                    reportNativeCrash(dumpPath);
                    reporting.set(false);
                }
            };

            // getCanonicalPath can throw IOException, which the catch below logs; in that case the
            // native handler stays unregistered even though old dumps were already deleted.
            crashApi.initialize(dumpDirectory.getCanonicalPath(), callback);
        } catch (IOException e) {
            InternalLogger.error("NativeCrashReporter", "Failed to initialize native crash reporter.", e);
        }
    }
}
