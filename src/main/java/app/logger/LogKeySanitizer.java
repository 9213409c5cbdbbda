/*
 * Renames user-field keys that would clash with fields the logger itself writes. The reserved
 * names are the values of the constants marked with a runtime annotation. sanitizeKey normalizes a
 * key and adds the prefix "reserved_" when a reflective scan of those constants finds a match for
 * the given log type.
 */
package app.logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;

public abstract class LogKeySanitizer {
    // The keys the logger itself writes into every log.
    @ReservedField static final String PROJECT_NAME = "projectName";
    @ReservedField static final String PROJECT_VERSION = "projectVersion";
    @ReservedField static final String LOG_TYPE = "logType";
    @ReservedField static final String LOG_LEVEL = "logLevel";
    @ReservedField static final String LOG_VERSION = "logVersion";
    @ReservedField static final String LOG_SOURCE = "logSource";
    @ReservedField static final String BODY = "body";
    @ReservedField static final String CREATE_TIME = "createTime";
    @ReservedField static final String SEND_TIME = "sendTime";
    @ReservedField static final String TRANSACTION_ID = "transactionID";
    @ReservedField static final String DEVICE_ID = "DeviceID";
    @ReservedField static final String PLATFORM = "Platform";
    @ReservedField static final String LAUNCHED_ID = "launchedID";
    @ReservedField static final String SDK_VERSION = "SdkVersion";
    @ReservedField static final String USER_ID = "UserID";

    // Device fields added only to session, network insights and crash logs.
    @ReservedField(logTypes = {"SESSION", "NETWORKINSIGHTS", "CRASH", "HANDLED",
            "CRASH_FROM_INACTIVATED_STATE", "CRASH_FROM_UNITY"})
    static final String DEVICE_MODEL = "DeviceModel";
    @ReservedField(logTypes = {"SESSION", "NETWORKINSIGHTS", "CRASH", "HANDLED",
            "CRASH_FROM_INACTIVATED_STATE", "CRASH_FROM_UNITY"})
    static final String CARRIER = "Carrier";
    @ReservedField(logTypes = {"SESSION", "NETWORKINSIGHTS", "CRASH", "HANDLED",
            "CRASH_FROM_INACTIVATED_STATE", "CRASH_FROM_UNITY"})
    static final String COUNTRY_CODE = "CountryCode";
    @ReservedField(logTypes = {"SESSION", "NETWORKINSIGHTS", "CRASH", "HANDLED",
            "CRASH_FROM_INACTIVATED_STATE", "CRASH_FROM_UNITY"})
    static final String NETWORK_TYPE = "NetworkType";

    private static String replaceSpaces(String key) {
        // Only the space character is replaced; tabs and other whitespace inside a key are kept.
        return key.replace(' ', '_');
    }

    /**
     * For example, "  userid " becomes "userid", which matches UserID when case is ignored, so the
     * method returns "reserved_userid". Likewise "carrier" gets the prefix on a "session" log but
     * is kept as is on a "DEFAULT" log.
     */
    static String sanitizeKey(String key, String logType) {
        key = replaceSpaces(key.trim());
        if (isReservedKey(key, logType)) {
            return "reserved_" + key;
        }
        return key;
    }

    static boolean isReservedKey(String key, String logType) {
        return isReservedField(LogKeySanitizer.class, key, logType);
    }

    private static boolean isReservedField(Class clazz, String value, String logType) {
        // Every declared field is scanned on each call, and fields without the annotation are
        // skipped.
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            ReservedField annotation = (ReservedField) field.getAnnotation(ReservedField.class);
            if (annotation == null) {
                continue;
            }
            try {
                // The fields are static, so get(null) reads the value without an instance. If
                // access fails, the stack trace is printed and the scan moves on to the next
                // field.
                String reservedKey = (String) field.get(null);
                if (value.equalsIgnoreCase(reservedKey)) {
                    String[] logTypes = annotation.logTypes();
                    // An empty logTypes list reserves the key for every log type, including a null
                    // one.
                    if (logTypes.length == 0) {
                        return true;
                    }
                    // A null log type never matches a key that is restricted to certain types.
                    if (logType != null) {
                        for (String reservedLogType : logTypes) {
                            if (reservedLogType.equalsIgnoreCase(logType)) {
                                LogWrapper.log("LogField", "\"" + value + "\" is a reserved field.");
                                return true;
                            }
                        }
                    }
                }
            } catch (IllegalAccessException exception) {
                exception.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Runtime retention is required because getAnnotation reads the annotation through reflection
     * when the method runs.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface ReservedField {
        String[] logTypes() default {};
    }
}
