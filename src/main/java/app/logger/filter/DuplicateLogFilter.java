/*
 * Remembers when each type, level and body combination last passed and filters a repeat inside the
 * expire window. Expired entries are removed on every call.
 */
package app.logger.filter;

import com.cynovio.android.logger.LogData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps back a log equal in type, level and body to one that passed less than the expire time
 * (milliseconds) before. Crash logs are never treated as duplicates.
 */
public class DuplicateLogFilter extends LogFilter {
    /**
     * Maps a key to the time its last passing log was seen; guarded by synchronizing on this map.
     */
    private final Map<String, Long> lastSeen = new HashMap<>();
    /**
     * Zero until set, so by default a repeat at the same or a later time passes.
     */
    private volatile long expireTime;

    public DuplicateLogFilter(boolean enabled) {
        super("DuplicateLogFilter", enabled);
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public int apply(LogData log) {
        if (isCrashLog(log)) {
            return PASSED;
        }
        long time = log.getCreateTime();
        // A create time of zero is treated as unset, and the wall clock is used instead.
        if (time == 0L) {
            time = System.currentTimeMillis();
        }
        String key = log.getLogType() + "\n" + log.get("logLevel") + "\n" + log.getBody();
        synchronized (lastSeen) {
            removeExpired(time);
            Long seen = lastSeen.get(key);
            // With expireTime 1000 and a pass at 5000, a repeat at 5600 is filtered (600 < 1000);
            // one at 6000 passes and becomes the new time.
            if (seen != null && time - seen < expireTime) {
                return FILTERED;
            }
            // Only passing logs update the time, so a steady stream of repeats does not stretch
            // the window.
            lastSeen.put(key, time);
        }
        return PASSED;
    }

    private void removeExpired(long now) {
        Iterator<Map.Entry<String, Long>> itr = lastSeen.entrySet().iterator();
        while (itr.hasNext()) {
            if (now - itr.next().getValue() >= expireTime) {
                itr.remove();
            }
        }
    }
}
