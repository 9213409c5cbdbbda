/*
 * Gives the process one manager that runs every log-storage operation on a single background
 * thread and blocks the caller until that operation finishes. Storages are created lazily per name
 * under the app's files directory, after a migration step for that name, and are cached for reuse.
 * addLog saves a batch, takeLog loads the next one and removeLog deletes a batch's file. A failure
 * inside an operation reaches the caller as a LogStorageException wrapping the ExecutionException;
 * interruption of the waiting caller surfaces as InterruptedException.
 */
package com.cynovio.android.logger.storage;

import android.content.Context;

import app.log.migration.LogMigrationRunner;
import app.logger.storage.LogStorage;

import com.cynovio.android.logger.LogBatch;

import java.util.concurrent.ConcurrentHashMap;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 전체 적재 로그 데이터 배치 관리
 */
public final class LogStorageManager {
    /**
     * Holder is initialized on the first getInstance call, so the JVM's class-initialization rules
     * create the instance lazily and exactly once.
     */
    private static final class Holder {
        public static final LogStorageManager sInst = new LogStorageManager();
    }

    /**
     * 싱글톤 객체 반환
     *
     * @return Singleton instance
     */
    public static LogStorageManager getInstance() {
        return Holder.sInst;
    }

    /**
     * Maps each storage name to its FileLogStorage. Entries are never removed, so each name is
     * migrated and opened at most once per process.
     */
    private final Map storageMap = new ConcurrentHashMap();
    /**
     * With a single worker thread, operations on all storages run one after another in submission
     * order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private LogStorageManager() {
    }

    /**
     * Synchronized so that two callers cannot both miss the map and build two storages for one
     * name. runMigration returns before FileLogStorage lists the directory.
     */
    private synchronized LogStorage getOrCreateStorage(final Context context, final String name) {
        LogStorage storage = null;
        if (storageMap.containsKey(name)) {
            storage = (LogStorage) storageMap.get(name);
        }

        if (storage == null) {

            // Storage 디렉토리 마이그레이션
            LogMigrationRunner.runMigration(context, name);

            // 새로운 Storage 생성.
            storage = new FileLogStorage(storageDirectory(context, name));
            storageMap.put(name, storage);
        }
        return storage;
    }

    private static String storageDirectory(Context context, String name) {
        // For name "x" this gives <filesDir>/cynovio/logger/x.
        return String.format("%1$s/cynovio/logger/%2$s", context.getFilesDir().getAbsolutePath(), name);
    }

    /**
     * Returns true only when a file named by the batch's UUID existed and was deleted; a batch
     * that save appended into another file has no such file and gives false.
     */
    public boolean removeLog(final Context context, final String name, final LogBatch batch)
            throws LogStorageException, InterruptedException {

        final Future result = executor.submit(new Callable() {
            @Override
            public Boolean call() {
                LogStorage storage = getOrCreateStorage(context, name);
                // FileLogStorage.contains deletes the batch's file and tells whether there was one.
                return storage.contains(batch);
            }
        });

        try {
            return   (Boolean) result.get();

        } catch (ExecutionException e) {
            throw new LogStorageException(e);
        }
    }

    public void addLog(final Context context, final String name, final LogBatch batch)
            throws LogStorageException, InterruptedException {

        final Future result = executor.submit(new Callable() {
            @Override
            public Void call() throws IOException, ClassNotFoundException {
                LogStorage storage = getOrCreateStorage(context, name);
                storage.save(batch);
                return null;
            }
        });

        try {
            result.get();

        } catch (ExecutionException e) {
            throw new LogStorageException(e);
        }
    }

    /**
     * Returns null when no queued file yields a batch.
     */
    public LogBatch takeLog(final Context context, final String name)
            throws LogStorageException, InterruptedException {

        final Future result = executor.submit(new Callable() {
            @Override
            public LogBatch call() throws IOException, ClassNotFoundException {
                LogStorage storage = null;
                storage = getOrCreateStorage(context, name);
                return storage.load();
            }
        });

        try {
            return (LogBatch) result.get();

        } catch (ExecutionException e) {
            throw new LogStorageException(e);
        }
    }
}
