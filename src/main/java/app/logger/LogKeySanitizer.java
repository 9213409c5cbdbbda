package app.logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;

public abstract class LogKeySanitizer {
    private static String replaceSpaces(String key) {
        return key.replace(' ', '_');
    }

    /**
     * Trims the key, replaces spaces with underscores, then prefixes "reserved_" if the result is
     * reserved. For example " user id " becomes "user_id". key must not be null.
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
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            ReservedField annotation = (ReservedField) field.getAnnotation(ReservedField.class);
            if (annotation == null) {
                continue;
            }
            try {
                String reservedKey = (String) field.get(null);
                if (value.equalsIgnoreCase(reservedKey)) {
                    String[] logTypes = annotation.logTypes();
                    if (logTypes.length == 0) {
                        return true;
                    }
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

    @Retention(RetentionPolicy.RUNTIME)
    @interface ReservedField {
        /**
         * An empty list reserves the name for every log type.
         */
        String[] logTypes() default {};
    }
}
