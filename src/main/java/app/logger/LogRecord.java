/*
 * Carries one log from callers to a Logger. The builder starts with level INFO and every other
 * field null. getAttributes turns the fields that are set into a map keyed logType, logLevel, body
 * and transactionID. The fields are final, but the user-field map goes from builder to record by
 * reference, so later changes through the builder or through getUserFields show in the record.
 */
package app.logger;

import java.util.HashMap;
import java.util.Map;

/**
 * One log as handed to a {@link Logger}: type, level, body, an optional transaction id and the
 * caller's own fields. Built with {@link #builder()}.
 */
public class LogRecord {
    private final String logType;
    private final LogLevel logLevel;
    private final String body;
    private final String transactionId;
    /**
     * The same map object the builder filled; null until a field is put or setUserFields gets a
     * non-null map.
     */
    private final Map<String, Object> userFields;

    private LogRecord(LogRecordBuilder builder) {
        this.logType = builder.logType;
        this.logLevel = builder.logLevel;
        this.body = builder.body;
        this.transactionId = builder.transactionId;
        this.userFields = builder.userFields;
    }

    public static LogRecordBuilder builder() {
        return new LogRecordBuilder();
    }

    public String getLogType() {
        return logType;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public String getBody() {
        return body;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * The caller's fields, or null when none were given.
     */
    public Map<String, Object> getUserFields() {
        return userFields;
    }

    /**
     * The record's own fields under the keys LogData reads; unset values are left out, so the
     * logger's defaults fill them in.
     */
    public Map<String, Object> getAttributes() {
        // A new map on each call, so callers may change it freely.
        Map<String, Object> attributes = new HashMap<>();
        if (logType != null) {
            attributes.put("logType", logType);
        }
        if (logLevel != null) {
            // The level is stored by its enum name, e.g. ERROR becomes "ERROR".
            attributes.put("logLevel", logLevel.getName());
        }
        if (body != null) {
            attributes.put("body", body);
        }
        if (transactionId != null) {
            // The key is spelled transactionID, unlike the getter.
            attributes.put("transactionID", transactionId);
        }
        return attributes;
    }

    @Override
    public String toString() {
        return "LogRecord{logType=" + logType + ", logLevel=" + logLevel + ", body=" + body
                + ", transactionId=" + transactionId + ", userFields=" + userFields + "}";
    }

    public static class LogRecordBuilder {
        private String logType;
        /**
         * Defaults to INFO, so a record built without setLogLevel still has a level; an explicit
         * null leaves logLevel out of getAttributes.
         */
        private LogLevel logLevel = LogLevel.INFO;
        private String body;
        private String transactionId;
        private Map<String, Object> userFields;

        public LogRecordBuilder setLogType(String logType) {
            this.logType = logType;
            return this;
        }

        public LogRecordBuilder setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public LogRecordBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        public LogRecordBuilder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        /**
         * Replaces the user fields with a copy of the given map; null clears them.
         */
        public LogRecordBuilder setUserFields(Map<String, ?> userFields) {
            // Copying means later changes to the caller's map do not reach this builder.
            this.userFields = (userFields == null) ? null : new HashMap<String, Object>(userFields);
            return this;
        }

        public LogRecordBuilder putUserField(String key, Object value) {
            // The map is created on the first put. A later put of the same key overwrites it:
            // put("a",1) then put("a",2) leaves 2.
            if (userFields == null) {
                userFields = new HashMap<>();
            }
            userFields.put(key, value);
            return this;
        }

        public LogRecordBuilder putAllUserFields(Map<String, ?> fields) {
            if (fields != null) {
                for (Map.Entry<String, ?> entry : fields.entrySet()) {
                    // Each entry goes through putUserField, so fields already present are kept
                    // unless a key repeats; a null map is ignored.
                    putUserField(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        public LogRecord build() {
            // The builder's map is handed over as is, so a reused builder shares it with records
            // it already built.
            return new LogRecord(this);
        }
    }
}
