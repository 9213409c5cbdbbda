package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The push server's date-time text (ISO 8601 with a zone offset, e.g. "2024-01-31T12:00:00.000+09:00")
 * to and from Date.
 */
public final class DateParser {
    private static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssZ",
    };

    private DateParser() {
    }

    /**
     * Null for null or text in none of the known forms.
     */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException | IllegalArgumentException e) {
                // next form
            }
        }
        return null;
    }

    public static String format(Date date) {
        return new SimpleDateFormat(PATTERNS[0], Locale.US).format(date);
    }
}
