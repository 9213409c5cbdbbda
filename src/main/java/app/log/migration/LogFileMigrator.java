/*
 * For one service name, reads each .tlog file under filesDir/toast/logger/<service>. It passes
 * every stored record through NeloConfigApplier, wraps it as LogData, and writes the list to a
 * file of the same name under filesDir/cynovio/logger/<service>. Each source file is deleted after
 * its attempt, whether conversion succeeded or failed. The work runs synchronously on the caller's
 * thread, started by LogMigrationRunner.
 */
package app.log.migration;

import android.content.Context;

import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.storage.ObjectsFile;

import legacy.NeloConfigApplier;
import common.InternalLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Moves .tlog files for one service name from the TOAST_DIRECTORY log folder into the
 * CYNOVIO_DIRECTORY one.
 */
class LogFileMigrator {

    private static final String TAG = "LogFileMigrator";

    private static final String CYNOVIO_DIRECTORY = "cynovio";
    private static final String TOAST_DIRECTORY = "toast";

    /**
     * The arguments are the files directory's absolute path, the top folder and the service name,
     * e.g. <filesDir>/cynovio/logger/game.
     */
    private static final String LOG_DIR_FORMAT = "%1$s/%2$s/logger/%3$s";

    private final Context context;
    private final String serviceName;

    public LogFileMigrator(Context context, String serviceName) {
        this.context = context;
        this.serviceName = serviceName;
    }

    public void migrate() {
        File toastLogDir = new File(getToastLogDir(context, serviceName));
        if (!toastLogDir.exists()) {
            return;
        }

        // A null result means the folder is not a readable directory or could not be listed. An
        // empty list still reaches the mkdirs step below.
        List<File> tlogFiles = listTlogFiles(toastLogDir);
        if (tlogFiles == null) {
            return;
        }

        File nhnLogDir = new File(getNhnLogDir(context, serviceName));
        // File.mkdirs returns false when the folder already exists, not only when creation fails;
        // an existing folder is used as is.
        if (!nhnLogDir.mkdirs() && !nhnLogDir.isDirectory()) {
            return;
        }

        // Exceptions are caught per file, so one unreadable file does not stop the remaining
        // files.
        for (File tlogFile : tlogFiles) {
            try {
                List<Object> objects = readLogFile(tlogFile);
                List<LogData> logDataList = toLogDataList(objects);

                File outputFile = new File(nhnLogDir, tlogFile.getName());
                writeLogFile(outputFile, logDataList);
            } catch (Exception e) {
                InternalLogger.error(TAG, "An error occurred during log migration.", e);
            }

            // This runs after the catch, so a file whose conversion threw is still deleted and is
            // not retried later.
            if (!tlogFile.delete()) {
                InternalLogger.warn(TAG, "Failed to delete file.");
            }
        }
    }

    private static List<Object> readLogFile(File logFile) throws IOException, ClassNotFoundException {
        ObjectsFile<Object> objectsFile = new ObjectsFile<>(logFile);

        return objectsFile.loadObjects();
    }

    /**
     * Each loaded object is cast to Map; a non-Map element throws ClassCastException, which
     * migrate's catch logs for that file.
     */
    private static List<LogData> toLogDataList(List<Object> objects) {
        List<LogData> logDataList = new ArrayList<>();

        for (Object object : objects) {
            // apply receives the raw object before the cast, so it runs even for an element that
            // then fails conversion.
            NeloConfigApplier.apply(object);
            LogData logData = new LogData((Map<String, ?>) object);

            logDataList.add(logData);
        }

        return logDataList;
    }

    private static void writeLogFile(File outputFile, List<LogData> objects)
        throws IOException, ClassNotFoundException {
        ObjectsFile<LogData> objectsFile = new ObjectsFile<>(outputFile);

        objectsFile.saveObjects(objects, false);
    }

    private static List<File> listTlogFiles(File logDir) {
        if (!logDir.exists() || !logDir.isDirectory() || !logDir.canRead()) {
            return null;
        }

        File[] logFiles = logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The name is lowercased first, so ".TLOG" and ".Tlog" also match.
                return name.toLowerCase().endsWith(".tlog");
            }
        });

        // listFiles returns null on an I/O error; that case is passed on as null.
        return logFiles == null ? null : Arrays.asList(logFiles);
    }

    private static String getToastLogDir(Context context, String serviceName) {
        return formatPath(context, LOG_DIR_FORMAT, TOAST_DIRECTORY, serviceName);
    }

    private static String getNhnLogDir(Context context, String serviceName) {
        return formatPath(context, LOG_DIR_FORMAT, CYNOVIO_DIRECTORY, serviceName);
    }

    private static String formatPath(Context context, String format, String directory, String serviceName) {
        return String.format(format, context.getFilesDir().getAbsolutePath(), directory, serviceName);
    }

}
