package com.cynovio.android.logger;

import app.logger.ApiVersion;
import app.logger.LogLevel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents the log that is sent to the server.
 */
public class LogData extends HashMap<String, Object> {

    /**
     * Fixed serial version so serialized instances stay readable after the class changes.
     */
    private static final long serialVersionUID = 3721944969307887185L;

    public LogData() {
    }

    /**
     * Sanitize a value of {@link LogData#put(String, Object)}.
     * Numbers and strings are kept as they are, maps under keys starting with '_' are sanitized
     * recursively, and any other value is replaced by its string form.
     *
     * @param key the key of log data
     * @param value the value of log data
     * @return sanitized value
     */
    private Object sanitize(String key, Object value) {
        // A null value is kept as null, so put still stores the key with a null mapping.
        if (value == null) {
            return null;
        }

        // Only Serializable values are considered for keeping. Anything else is stored as its
        // toString() form.
        if (value instanceof Serializable) {
            if (value instanceof Number) {
                return value;
            }

            if (value instanceof String) {
                return value;
            }

            // A Map is kept as a map only under a key starting with '_'. Under other keys it
            // becomes its string form. Inside it, non-String keys are dropped and null items are
            // skipped. Nested values are sanitized by the same rules, so a '_' map inside a '_'
            // map stays a map.
            if (value instanceof Map && key != null && !key.isEmpty() && key.charAt(0) == '_') {
                Map<String, Object> newValue = new HashMap<>();
                Map<?, ?> map = (Map<?, ?>) value;
                Object keyObject;
                String itemKey;
                Object item;
                Object newItem;
                for (Object o : map.keySet()) {
                    keyObject = o;
                    if (keyObject instanceof String) {
                        itemKey = (String) keyObject;
                        item = map.get(keyObject);
                        newItem = sanitize(itemKey, item);
                        if (newItem != null) {
                            newValue.put(itemKey, newItem);
                        }
                    }
                }
                return newValue;
            }
        }
        return value.toString();
    }

    /**
     * Returns log creation time.
     * @return log creation time
     */
    public long getCreateTime() {
        // A missing createTime reads as 0. A present value must be stored as a Long, or the cast
        // fails.
        Long val = (Long) get("createTime");
        return val == null ? 0 : val;
    }

    /**
     * Sets log level of log.
     *
     * @param logLevel log level
     * @see LogLevel
     */
    public void setLogLevel(LogLevel logLevel) {
        // Stored as the level name so that getLogLevel can map it back with fromName.
        put("logLevel", logLevel.getName());
    }

    public void setBody(String body) {
        put("body", body);
    }

    /**
     * Returns log level of log.
     * @return log level
     */
    public LogLevel getLogLevel() {
        String level = (String) get("logLevel");
        return (level == null || level.isEmpty()) ? null : LogLevel.fromName(level);
    }

    @Override
    public Object put(String key, Object value) {
        // Every put passes through sanitize, so stored values are only numbers, strings, '_' maps
        // or null.
        return super.put(key, sanitize(key, value));
    }

    void setSendTime(long sendTime) {
        put("sendTime", sendTime);
    }

    /**
     * Returns body of log.
     * @return body of log
     */
    public String getBody() {
        return (String) get("body");
    }

    public void setLogType(String logType) {
        put("logType", logType);
    }

    /**
     * Returns logSource of log.
     * @return logSource of log
     */
    public String getLogSource() {
        return (String) get("logSource");
    }

    /**
     * Returns log type of log.
     * @return log type of log
     */
    public String getLogType() {
        return (String) get("logType");
    }

    @Override
    public void putAll(Map<? extends String, ?> m) {
        // Routed through put one entry at a time so each value is sanitized like a single put.
        Object value;
        for (String key : m.keySet()) {
            value = m.get(key);
            put(key, value);
        }
    }

    /**
     * Returns logVersion of log.
     * @return logVersion of log
     */
    public ApiVersion getLogVersion() {
        String version = (String) get("logVersion");
        return (version == null || version.isEmpty()) ? null : ApiVersion.fromString(version);
    }

    /**
     * Returns project name of log.
     * @return project name of log
     */
    public String getProjectName() {
        return (String) get("projectName");
    }

    /**
     * Returns project version of log.
     * @return project version of log
     */
    public String getProjectVersion() {
        return (String) get("projectVersion");
    }

    /**
     * Returns transactionID of log.
     * @return transactionID of log
     */
    public String getTransactionId() {
        return (String) get("transactionID");
    }

    /**
     * Entries are copied by HashMap's own constructor, which does not call the overridden put, so
     * they skip sanitize.
     */
    public LogData(Map<? extends String, ?> map) {
        super(map);
    }

}
