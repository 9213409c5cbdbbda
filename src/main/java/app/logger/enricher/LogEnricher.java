package app.logger.enricher;

import com.cynovio.android.logger.LogData;

import java.util.Map;

/**
 * Supplies extra fields for a log. The returned map is merged into the log, overwriting keys of
 * the same name.
 */
public interface LogEnricher {
    Map enrich(LogData log);
}
