/*
 * Stores log batches as serialized object files ending in .tlog in one directory and hands them
 * back one file at a time. The constructor creates the directory and queues the files already
 * there, ordered by path name. save either appends a batch to the last queued file or writes a new
 * file named by the batch UUID. load polls files from the front of the queue, and contains deletes
 * a batch's file by UUID; all three are synchronized on the instance.
 */
package com.cynovio.android.logger.storage;

import app.logger.storage.LogStorage;

import com.cynovio.android.logger.LogBatch;
import com.cynovio.android.logger.LogData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.UUID;

/**
 * 파일 기반 로그 데이터 배치 저장 기능 제공
 */
@SuppressWarnings("unchecked")
class FileLogStorage implements LogStorage {
    /**
     * save compares the latest file and the batch against this limit separately, so a 19 KB file
     * plus a 19 KB batch both pass and the file grows to about 38 KB.
     */
    private static final long MAX_SIZE_BYTE = 20L * 1024L;   // 파일 크기 20KB
    /**
     * Once an insert pushes the queue past 100 entries, save removes the first entry in sorted
     * order and deletes its file.
     */
    private static final int MAX_FILE_COUNT = 100;

    private final SortedLogFileQueue queue;
    private final File directory;

    FileLogStorage(String name) {
        directory = new File(name);
        // A failed mkdirs is only printed and construction goes on, so later writes into the
        // missing directory fail with an IOException.
        if (!directory.exists()) {
            boolean ret = directory.mkdirs();
            if (!ret) {
                System.out.println("Failed to create log storage directory.");
            }
        }

        LogFileList files = new LogFileList(directory, new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The test is case-insensitive, so a name ending in ".TLOG" is accepted as well.
                boolean ret = name.toLowerCase().endsWith(".tlog");
                return ret;
            }
        });

        queue = new SortedLogFileQueue(files);
    }

    private String fileFor(UUID uuid) {
        final String filename = uuid + ".tlog";
        return directory.getAbsolutePath() + File.separator + filename;
    }

    /**
     * Serializes each LogData into memory and counts the bytes. An IOException yields
     * MAX_SIZE_BYTE, which fails the strict < test in save and so forces a new file.
     */
    static long measureSize(LogBatch batch) {
        ByteArrayOutputStream baos;
        ObjectOutputStream oos = null;
        long size;

        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);

            for (LogData object : batch) {
                oos.writeObject(object);
            }

            byte[] buffer = baos.toByteArray();
            size = buffer.length;

        } catch (IOException e) {
            e.printStackTrace();
            size = MAX_SIZE_BYTE;

        } finally {

            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return size;
    }


    @Override
    public synchronized LogBatch load() throws IOException, ClassNotFoundException {
        LogBatch ret = null;

        // Process from oldest 파일.
        LogFile file = queue.pollFirst();

        // 파일에 저장된 배치를 읽음.
        if (file != null && file.exists()) {
            // This strips the last extension, so "<uuid>.tlog" becomes "<uuid>". A name that
            // UUID.fromString rejects is printed and skipped; since the file was already polled,
            // it leaves the queue but stays on disk.
            String uuid = file.getName().replaceFirst("[.][^.]+$", "");
            try {
                ret = new LogBatch(UUID.fromString(uuid), file.readLog());

            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }

        if (ret != null) {
            return ret;

        } else {
            // When this file gave no batch, the next queued file is tried recursively, so null
            // comes back only once the queue is empty.
            boolean empty = queue.isEmpty();
            if (!empty) {
                return load();
            }
        }
        return null;
    }

    @Override
    public synchronized void save(LogBatch batch) throws IOException, ClassNotFoundException {
        String filename = fileFor(batch.getUuid());
        LogFile file = new LogFile(filename);

        // If a file for this UUID already exists, nothing is written and it is only queued again
        // below.
        if (!file.exists()) {
            // 가장 최근 파일 정보 참조.
            LogFile latest = queue.peekLast();
            boolean appendable = false;

            if (latest != null) {
                if (latest.exists() && latest.length() < MAX_SIZE_BYTE) {
                    long predictedSize = measureSize(batch);
                    if (predictedSize < MAX_SIZE_BYTE) {
                        // APPEND
                        appendable = true;
                    }
                }
            }

            if (appendable) {
                // Appending writes the batch into the newest file rather than one named by its own
                // UUID, and returns before queueing or pruning.
                latest.saveLog(batch, true);
                return;
            }

            // 새로운 파일 생성.
            file.saveLog(batch, false);
        }

        // The insert re-sorts by path, so the new file need not end up last.
        queue.insertLast(file);

        if (queue.size() > MAX_FILE_COUNT) {
            // Delete oldest file.
            File oldest = queue.removeFirst();
            if (oldest.exists()) {
                boolean ok = oldest.delete();
                if (!ok) {
                    System.out.println("Failed to delete file.");
                }
            }
        }
    }

    @Override
    public synchronized boolean contains(LogBatch batch) {
        String filename = fileFor(batch.getUuid());
        LogFile file = new LogFile(filename);
        boolean ret = file.delete();
        return ret;
    }
}
