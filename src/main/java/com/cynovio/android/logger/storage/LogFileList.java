package com.cynovio.android.logger.storage;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * The log files found in a storage directory that the filter accepts, as {@link LogFile}s. An
 * unreadable or missing directory gives an empty list.
 */
class LogFileList extends ArrayList<LogFile> {
    private static final long serialVersionUID = -1906523407358924373L;

    LogFileList(File directory, FilenameFilter filter) {
        File[] files = directory.listFiles(filter);
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    add(new LogFile(file));
                }
            }
        }
    }
}
