/*
 * Calls apply on each log filter and checks whether it returns PASSED or FILTERED for logs built
 * by one helper. The helper can leave out the level and stores a createTime, which
 * DuplicateLogFilter reads as the log's time. The switch filters are each checked against crash,
 * session and normal logs.
 */
package app.logger.filter;

import static org.junit.Assert.assertEquals;

import app.logger.LogLevel;

import com.cynovio.android.logger.LogData;

import java.util.Arrays;

import org.junit.Test;

public class LogFilterRulesTest {

    /**
     * A null level is left unset so the filters can be tried on a log without one; createTime is
     * stored under the "createTime" key.
     */
    private static LogData log(String type, LogLevel level, String body, long createTime) {
        LogData log = new LogData();
        log.setLogType(type);
        if (level != null) {
            log.setLogLevel(level);
        }
        log.setBody(body);
        log.put("createTime", createTime);
        return log;
    }

    @Test
    public void levelFilterKeepsBackOnlyLevelsBelowTheThreshold() {
        LogLevelFilter filter = new LogLevelFilter(true);
        // While no threshold is set, even DEBUG passes.
        assertEquals(LogFilter.PASSED, filter.apply(log("NORMAL", LogLevel.DEBUG, "b", 1L)));

        filter.setFilterLogLevel(LogLevel.WARN);
        assertEquals(LogFilter.FILTERED, filter.apply(log("NORMAL", LogLevel.INFO, "b", 1L)));
        assertEquals(LogFilter.PASSED, filter.apply(log("NORMAL", LogLevel.WARN, "b", 1L)));
        assertEquals(LogFilter.PASSED, filter.apply(log("NORMAL", LogLevel.FATAL, "b", 1L)));
        // A log without a level passes whatever the threshold is.
        assertEquals(LogFilter.PASSED, filter.apply(log("NORMAL", null, "b", 1L)));

        // NONE as the threshold keeps back even FATAL.
        filter.setFilterLogLevel(LogLevel.NONE);
        assertEquals(LogFilter.FILTERED, filter.apply(log("NORMAL", LogLevel.FATAL, "b", 1L)));
    }

    @Test
    public void typeFilterMatchesListedTypesIgnoringCase() {
        LogTypeFilter filter = new LogTypeFilter(true);
        // With no type list set, nothing is kept back.
        assertEquals(LogFilter.PASSED, filter.apply(log("noise", LogLevel.WARN, "b", 1L)));
        filter.setFilterLogTypes(Arrays.asList("NOISE", "debugdump"));
        // "noise" matches the listed "NOISE", and "DebugDump" matches "debugdump".
        assertEquals(LogFilter.FILTERED, filter.apply(log("noise", LogLevel.WARN, "b", 1L)));
        assertEquals(LogFilter.FILTERED, filter.apply(log("DebugDump", LogLevel.WARN, "b", 1L)));
        assertEquals(LogFilter.PASSED, filter.apply(log("NORMAL", LogLevel.WARN, "b", 1L)));
    }

    @Test
    public void duplicateWithinExpireTimeIsKeptBackUntilItExpires() {
        DuplicateLogFilter filter = new DuplicateLogFilter(true);
        // With 1000 ms: 10,999 - 10,000 = 999 ms, so the second log is a duplicate, while 11,000 -
        // 10,000 = 1000 ms has expired.
        filter.setExpireTime(1000L);
        assertEquals(LogFilter.PASSED, filter.apply(log("NORMAL", LogLevel.WARN, "same", 10_000L)));
        assertEquals(LogFilter.FILTERED, filter.apply(log("NORMAL", LogLevel.WARN, "same", 10_999L)));
        // another body, level or type is no duplicate
        assertEquals(LogFilter.PASSED, filter.apply(log("NORMAL", LogLevel.WARN, "other", 10_999L)));
        assertEquals(LogFilter.PASSED, filter.apply(log("NORMAL", LogLevel.ERROR, "same", 10_999L)));
        assertEquals(LogFilter.PASSED, filter.apply(log("SESSION", LogLevel.WARN, "same", 10_999L)));
        // the first one expired 1000 ms after it passed
        assertEquals(LogFilter.PASSED, filter.apply(log("NORMAL", LogLevel.WARN, "same", 11_000L)));
    }

    @Test
    public void crashLogsAreNeverDuplicates() {
        DuplicateLogFilter filter = new DuplicateLogFilter(true);
        filter.setExpireTime(60_000L);
        // The two crash logs are the same apart from the case of the type, and they are 1 ms apart
        // within a 60 s window, yet both pass.
        assertEquals(LogFilter.PASSED, filter.apply(log("CRASH", LogLevel.FATAL, "boom", 1L)));
        assertEquals(LogFilter.PASSED, filter.apply(log("crash", LogLevel.FATAL, "boom", 2L)));
    }

    @Test
    public void switchFiltersSplitCrashSessionAndNormalLogs() {
        NormalLogFilter normal = new NormalLogFilter(true);
        CrashLogFilter crash = new CrashLogFilter(true);
        SessionLogFilter session = new SessionLogFilter(true);

        // Each enabled switch filter keeps back the kind it names; HANDLED, both CRASH_FROM
        // variants and the lower-case spelling all count as crash logs.
        for (String crashType : new String[] {"CRASH", "HANDLED", "CRASH_FROM_INACTIVATED_STATE", "crash_from_unity"}) {
            LogData l = log(crashType, LogLevel.FATAL, "c", 1L);
            assertEquals(crashType, LogFilter.FILTERED, crash.apply(l));
            assertEquals(crashType, LogFilter.PASSED, normal.apply(l));
            assertEquals(crashType, LogFilter.PASSED, session.apply(l));
        }
        // The mixed-case "Session" type still counts as a session log.
        LogData s = log("Session", LogLevel.INFO, "s", 1L);
        assertEquals(LogFilter.FILTERED, session.apply(s));
        assertEquals(LogFilter.PASSED, normal.apply(s));
        assertEquals(LogFilter.PASSED, crash.apply(s));

        LogData n = log("NORMAL", LogLevel.INFO, "n", 1L);
        assertEquals(LogFilter.FILTERED, normal.apply(n));
        assertEquals(LogFilter.PASSED, crash.apply(n));
        assertEquals(LogFilter.PASSED, session.apply(n));
    }
}
