/*
 * Groups log entries into a list that has a UUID identity. The constructor copies the caller's
 * list, so later changes to that list do not reach the batch. add delegates to addLog, and
 * setSendTime stamps every entry with the same send time.
 */
package com.cynovio.android.logger;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class LogBatch extends AbstractList<LogData> {
    private static final AtomicLong counter = new AtomicLong();
    private final List<LogData> logs;
    private final UUID uuid;

    private static UUID generateUuid() {
        // The high bits hold the current time in milliseconds and the low bits hold a process-wide
        // counter, so two batches created in the same millisecond still get different UUIDs.
        return new UUID(System.currentTimeMillis(), counter.getAndIncrement());
    }

    public LogBatch () {
        this(new ArrayList<>());
    }

    public LogBatch(UUID uuid, List<LogData> logs) {
        this.logs = new ArrayList<>(logs);
        this.uuid = uuid;
    }

    public LogBatch(List<LogData> logs) {
        this(generateUuid(), logs);
    }

    @Override
    public boolean add(LogData logData) {
        return addLog(logData);
    }

    @Override
    public LogData get(int index) {
        return logs.get(index);
    }

    public void setSendTime(long sendTime) {
        for (LogData logData : logs) {
            logData.setSendTime(sendTime);
        }
    }

    public boolean addLog(LogData logData) {
        return logs.add(logData);
    }

    public UUID getUuid() {
        return uuid;
    }

    @Override
    public int size() {
        return logs.size();
    }
}
