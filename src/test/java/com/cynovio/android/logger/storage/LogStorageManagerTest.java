/*
 * Stores LogBatch objects through the LogStorageManager singleton under the Robolectric
 * application's files directory and takes them back in the order they were added. The tests check
 * the file layout, that take and remove each act only once, and that small batches are merged into
 * the latest file while a large one gets a file of its own. Each test uses its own service name,
 * so batches from the shared singleton and shared directory do not mix.
 */
package com.cynovio.android.logger.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cynovio.android.logger.LogBatch;
import com.cynovio.android.logger.LogData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogStorageManagerTest {

    /**
     * Each body becomes one NORMAL log; the batch's uuid is what the tests compare after reading
     * it back.
     */
    private static LogBatch batch(String... bodies) {
        List<LogData> logs = new ArrayList<>();
        for (String body : bodies) {
            LogData log = new LogData();
            log.setLogType("NORMAL");
            log.setBody(body);
            logs.add(log);
        }
        return new LogBatch(logs);
    }

    /**
     * Collects the bodies in iteration order, so stored and restored batches can be compared as
     * plain lists.
     */
    private static List<String> bodies(LogBatch batch) {
        List<String> out = new ArrayList<>();
        for (LogData log : batch) {
            out.add(log.getBody());
        }
        return out;
    }

    /**
     * 21 * 1024 = 21504 characters, enough that the batch is expected to get its own file instead
     * of being merged.
     */
    private static String big(char c) {
        char[] chars = new char[21 * 1024];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    @Test
    public void unsentBatchesAreKeptOnDiskAndTakenBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LogStorageManager storage = LogStorageManager.getInstance();
        LogBatch first = batch("a", "b");

        storage.addLog(context, "svc-roundtrip", first);
        // The expected path is the files directory, the fixed logger folder, the service name, and
        // then the batch uuid with .tlog.
        File file = new File(context.getFilesDir(), "cynovio/logger/svc-roundtrip/" + first.getUuid() + ".tlog");
        assertTrue(file.exists());

        LogBatch back = storage.takeLog(context, "svc-roundtrip");
        assertEquals(first.getUuid(), back.getUuid());
        assertEquals(Arrays.asList("a", "b"), bodies(back));
        // A batch is handed out once, and a second take gives null even though its file stays on
        // disk until it is removed.
        assertNull(storage.takeLog(context, "svc-roundtrip"));

        // Sent: removing deletes the file, once.
        assertTrue(storage.removeLog(context, "svc-roundtrip", back));
        assertFalse(file.exists());
        // A second remove returns false rather than throwing.
        assertFalse(storage.removeLog(context, "svc-roundtrip", back));
    }

    @Test
    public void smallBatchesShareTheLatestFileAndBigOnesGetTheirOwn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LogStorageManager storage = LogStorageManager.getInstance();
        LogBatch first = batch("1");
        LogBatch second = batch("2", "3");
        LogBatch large = batch(big('x'));
        LogBatch after = batch("4");

        // first and second are small, so second is appended to first's file; large starts its own
        // file, and after, coming behind it, gets a new file as well.
        storage.addLog(context, "svc-append", first);
        storage.addLog(context, "svc-append", second);
        storage.addLog(context, "svc-append", large);
        storage.addLog(context, "svc-append", after);

        LogBatch joined = storage.takeLog(context, "svc-append");
        // The merged batch keeps the uuid of the first batch in the file, with the bodies in the
        // order they were added.
        assertEquals(first.getUuid(), joined.getUuid());
        assertEquals(Arrays.asList("1", "2", "3"), bodies(joined));

        LogBatch own = storage.takeLog(context, "svc-append");
        assertEquals(large.getUuid(), own.getUuid());
        assertEquals(1, own.size());
        assertEquals(big('x'), own.get(0).getBody());

        LogBatch last = storage.takeLog(context, "svc-append");
        assertEquals(after.getUuid(), last.getUuid());
        // Each of the three files is taken once, and then nothing is left.
        assertNull(storage.takeLog(context, "svc-append"));
    }
}
