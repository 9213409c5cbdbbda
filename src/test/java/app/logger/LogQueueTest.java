/*
 * Runs logs through a LogQueue with a level filter, a type filter, a disabled session filter and
 * one enricher. Logs that pass every filter reach onBatch with the enricher's entries added. A log
 * that is kept back reaches onFiltered together with the filter that stopped it. The five logs are
 * offered before start(), and the test waits until all five are accounted for.
 */
package app.logger;

import static org.junit.Assert.assertEquals;

import app.logger.filter.LogFilter;
import app.logger.filter.LogLevelFilter;
import app.logger.filter.LogTypeFilter;
import app.logger.filter.SessionLogFilter;

import com.cynovio.android.logger.LogData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class LogQueueTest {

    /**
     * Builds a log with only a type, a level and a body set, so that only the filters under test
     * decide its fate.
     */
    private static LogData log(String type, LogLevel level, String body) {
        LogData log = new LogData();
        log.setLogType(type);
        log.setLogLevel(level);
        log.setBody(body);
        return log;
    }

    @Test
    public void queuedLogsAreEnrichedFilteredAndDelivered() throws Exception {
        // The listener may run off the test thread while the loop below reads the sizes, so each
        // collection is synchronized.
        final List<String> delivered = Collections.synchronizedList(new ArrayList<>());
        final Map<String, String> filteredBy = Collections.synchronizedMap(new HashMap<>());
        final List<String> stamps = Collections.synchronizedList(new ArrayList<>());

        LogQueue queue = new LogQueue();
        LogLevelFilter level = new LogLevelFilter(true);
        // With WARN as the threshold, INFO and DEBUG logs are kept back.
        level.setFilterLogLevel(LogLevel.WARN);
        LogTypeFilter type = new LogTypeFilter(true);
        type.setFilterLogTypes(Arrays.asList("NOISE"));
        queue.addFilter(level);
        queue.addFilter(type);
        queue.addFilter(new SessionLogFilter(false)); // disabled: session logs go through
        // Each key in the returned map is put into the log and read back with get("DeviceID") in
        // onBatch.
        queue.addEnricher(log -> {
            Map<String, Object> extra = new HashMap<>();
            extra.put("DeviceID", "device-1");
            return extra;
        });
        queue.setCallback(new LogQueue.BatchListener() {
            @Override
            public void onBatch(List list) {
                for (Object o : list) {
                    LogData log = (LogData) o;
                    delivered.add(log.getBody());
                    stamps.add((String) log.get("DeviceID"));
                }
            }

            @Override
            public void onFiltered(List list, LogFilter filter) {
                for (Object o : list) {
                    filteredBy.put(((LogData) o).getBody(), filter.getName());
                }
            }
        });

        queue.offer(log("NORMAL", LogLevel.INFO, "too-low"));
        queue.offer(log("NORMAL", LogLevel.ERROR, "error"));
        queue.offer(log("NOISE", LogLevel.ERROR, "noise"));
        queue.offer(log("NOISE", LogLevel.DEBUG, "low-noise"));
        queue.offer(log("SESSION", LogLevel.WARN, "session"));
        queue.start();

        long deadline = System.currentTimeMillis() + 10_000;
        // Five logs are expected: 2 delivered and 3 filtered. The loop also stops after 10 seconds
        // so the asserts can report what arrived.
        while (delivered.size() + filteredBy.size() < 5 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }

        // Delivery keeps the order in which the logs were offered.
        assertEquals(Arrays.asList("error", "session"), new ArrayList<>(delivered));
        assertEquals(Arrays.asList("device-1", "device-1"), new ArrayList<>(stamps));
        assertEquals("LogLevelFilter", filteredBy.get("too-low"));
        assertEquals("LogTypeFilter", filteredBy.get("noise"));
        // a log is reported only to the first filter that keeps it back
        assertEquals("LogLevelFilter", filteredBy.get("low-noise"));
        // Each kept-back log is recorded once, so three logs give three entries.
        assertEquals(3, filteredBy.size());
    }
}
