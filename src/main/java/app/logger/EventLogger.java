/*
 * Implements the Logger API on top of CoreLogger. The leveled calls and sendLog turn a record into
 * LogData, add the user id and a nested map of sanitized user fields, and offer the result to the
 * core logger; during dispatch an enricher adds device fields. start() loads settings on a new
 * thread, then registers six filters, starts the core logger and, if enabled, starts a network
 * insights monitor whose results are logged as records of their own. Core results are mapped back
 * to LogRecord objects and passed on to one LogEventListener.
 */
package app.logger;

import android.content.Context;
import android.text.TextUtils;

import com.cynovio.android.logger.LogData;

import app.logger.enricher.LogEnricher;
import app.logger.filter.CrashLogFilter;
import app.logger.filter.DuplicateLogFilter;
import app.logger.filter.LogFilter;
import app.logger.filter.LogLevelFilter;
import app.logger.filter.LogTypeFilter;
import app.logger.filter.NormalLogFilter;
import app.logger.filter.SessionLogFilter;
import app.logger.settings.LoggerSettings;
import app.network.NetworkMonitor;
import app.networkinsights.NetworkInsightsMonitor;
import app.telephony.CarrierInfo;
import config.ClientConfig;
import app.core.DeviceInfo;
import auth.info.SdkInfo;
import util.LocaleUtils;
import util.StringUtils;
import app.appinfo.AppInfo;
import app.system.OsInfo;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class EventLogger implements Logger {
    /**
     * This version is used both for the upload URL and when loading settings in start().
     */
    private static final ApiVersion defaultLevel = ApiVersion.VERSION_2;
    private final Context context;
    private final String projectKey;
    private final CoreLogger coreLogger;
    private final LoggerSettings settings;
    private final ClientConfig config;
    /**
     * These global user fields are set through setUserField and merged into every record, with
     * per-record fields taking precedence.
     */
    private final Map userFields;
    private LogEventListener resultListener;
    /**
     * This is assigned in start() only when network insights are enabled; otherwise it stays null.
     */
    private NetworkInsightsMonitor networkMonitor;
    private NetworkInsightsMonitor.Listener networkListener =
            new NetworkInsightsMonitor.Listener() {
                @Override
                public void onResult(NetworkInsightsMonitor.Result result) {
                    // Results with status -1 are dropped without being logged.
                    if (result.getStatus() == -1) {
                        return;
                    }
                    LogData log = new LogData();

                    String url = result.getUrl();
                    int status = result.getStatus();
                    long latency = result.getLatency();

                    log.setLogType("NETWORKINSIGHTS");
                    log.setLogLevel(LogLevel.NONE);
                    // For a result with status 200 and a 35 ms latency, the body reads
                    // "NETWORKINSIGHTS [<url>, 200, 35ms]".
                    log.setBody("NETWORKINSIGHTS [" + url + ", " + status + ", " + latency + "ms]");

                    log.put("NIVersion", settings.getApiVersion());
                    log.put("Url", result.getUrl());
                    log.put("Latency", result.getLatency());
                    log.put("Status", result.getStatus());
                    log.put("StatusMessage", result.getStatusMessage());

                    DeviceInfo device = DeviceInfo.getInstance();
                    String userId = device.getUserId();
                    if (userId != null) {
                        log.put("UserID", userId);
                    }
                    // These logs go straight to the core logger and skip sendLog, so they carry no
                    // _userFields map and their keys are not sanitized.
                    coreLogger.log(log);
                }
            };

    EventLogger(final Context context, final LoggerInstanceConfig config)
            throws MalformedURLException {
        final ApiVersion versionProvider = defaultLevel;

        String cloudEnvironment = config.getCloudEnvironment();
        ClientConfig clientConfig = config.getServiceZone();
        String projectKey = config.getAppKey();
        String projectVersion = AppInfo.getAppVersion(context);
        // A blank app version falls back to "0.0.0".
        if (StringUtils.isBlank(projectVersion)) {
            projectVersion = "0.0.0";
        }

        this.context = context;
        this.projectKey = projectKey;
        this.config = clientConfig;

        coreLogger =
                new CoreLogger(
                        context,
                        cloudEnvironment,
                        clientConfig,
                        versionProvider,
                        projectKey,
                        projectVersion);
        // The forwarder and enricher are attached before start(), so logs offered early are still
        // enriched and reported.
        coreLogger.setListener(new ResultForwarder());
        // This enricher runs after CoreLogger's default-field enricher. Its map is merged over the
        // log, so its device keys replace any values already there.
        coreLogger.addEnricher(new DeviceFieldsProvider());

        // The settings object is only fetched here; start() loads it later.
        settings = config.getLoggerSettings();
        userFields = new HashMap();
    }

    @Override
    public void logDebug(String logType, String body, Map extraFields) {
        log(logType, LogLevel.DEBUG, body, extraFields);
    }

    @Override
    public void logInfo(String logType, String body, Map extraFields) {
        log(logType, LogLevel.INFO, body, extraFields);
    }

    @Override
    public void logWarn(String logType, String body, Map extraFields) {
        log(logType, LogLevel.WARN, body, extraFields);
    }

    @Override
    public void logError(String logType, String body, Map extraFields) {
        log(logType, LogLevel.ERROR, body, extraFields);
    }

    @Override
    public void logFatal(String logType, String body, Map extraFields) {
        log(logType, LogLevel.FATAL, body, extraFields);
    }

    @Override
    public void sendLog(LogRecord eventLog) {
        if (eventLog == null) {
            return;
        }

        // The record's attributes become the top-level fields of the log.
        LogData log = new LogData(eventLog.getAttributes());

        DeviceInfo device = DeviceInfo.getInstance();
        String userId = device.getUserId();
        if (userId != null) {
            log.put("UserID", userId);
        }

        // Copying the global map lets per-record fields override it without changing the shared
        // map. For example, global {a:1} plus record {a:2, b:3} gives {a:2, b:3}.
        Map fields = new HashMap(userFields);
        if (eventLog.getUserFields() != null) {
            fields.putAll(eventLog.getUserFields());
        }
        Map adjustedFields = new HashMap();
        // Sanitizing depends on the log type, because device keys such as Carrier are reserved
        // only for session, network insights and crash types.
        String logType = log.getLogType();
        Iterator itr = fields.keySet().iterator();
        while (itr.hasNext()) {
            String key = (String) itr.next();
            // Each key is trimmed, spaces become underscores and reserved names get a "reserved_"
            // prefix. For example, " user id " becomes "user_id", while "userid" becomes
            // "reserved_userid".
            adjustedFields.put(LogKeySanitizer.sanitizeKey(key, logType), fields.get(key));
        }
        // User fields are nested under one key so they cannot overwrite top-level fields; toEvent
        // reads them back from here.
        log.put("_userFields", adjustedFields);

        coreLogger.log(log);
    }

    @Override
    public void setUserField(String key, Object value) {
        // Null keys are ignored. A null value is stored as given.
        if (key != null) {
            userFields.put(key, value);
        }
    }

    @Override
    public void addListener(LogEventListener listener) {
        // This replaces any earlier listener, so only one listener receives results.
        resultListener = listener;
    }

    void start() {
        // Settings are loaded on a separate thread so start() returns at once. Logs offered in the
        // meantime wait in the core queue, up to its capacity.
        new Thread(
                        new Runnable() {
                            public void run() {
                                settings.load(
                                        context, EventLogger.defaultLevel, config, projectKey);

                                // The normal, crash and session filters receive the negation of
                                // their "enabled" setting. The level, type and duplicate filters
                                // receive their setting directly.
                                NormalLogFilter normalFilter =
                                        new NormalLogFilter(!settings.isNormalLogEnabled());
                                CrashLogFilter crashFilter =
                                        new CrashLogFilter(!settings.isCrashLogEnabled());
                                SessionLogFilter sessionFilter =
                                        new SessionLogFilter(!settings.isSessionLogEnabled());

                                LogLevelFilter levelFilter =
                                        new LogLevelFilter(settings.isLogLevelFilterEnabled());
                                LogTypeFilter typeFilter =
                                        new LogTypeFilter(settings.isLogTypeFilterEnabled());
                                DuplicateLogFilter duplicateFilter =
                                        new DuplicateLogFilter(
                                                settings.isDuplicateLogFilterEnabled());

                                levelFilter.setFilterLogLevel(settings.getFilterLogLevel());
                                typeFilter.setFilterLogTypes(settings.getFilterLogTypes());
                                // The expiry is configured in seconds, so a setting of 30 becomes
                                // 30000 ms.
                                duplicateFilter.setExpireTime(
                                        TimeUnit.SECONDS.toMillis(
                                                settings.getDuplicateLogExpireTime()));

                                // Order matters: the queue tries filters in this order and reports
                                // each log under the first enabled filter that catches it.
                                coreLogger.addFilter(normalFilter);
                                coreLogger.addFilter(crashFilter);
                                coreLogger.addFilter(sessionFilter);
                                coreLogger.addFilter(levelFilter);
                                coreLogger.addFilter(typeFilter);
                                coreLogger.addFilter(duplicateFilter);
                                // The core logger starts only after every filter is registered, so
                                // the first dispatched batch passes through all six.
                                coreLogger.start();

                                if (settings.isNetworkInsightsEnabled()) {
                                    networkMonitor =
                                            new NetworkInsightsMonitor(context, networkListener);
                                    List urls = settings.getNetworkInsightsUrls();
                                    networkMonitor.start(urls);
                                }
                            }
                        })
                .start();
    }

    private void log(String logType, LogLevel logLevel, String body, Map extraFields) {
        final LogRecord log =
                LogRecord.builder()
                        .setLogType(logType)
                        .setLogLevel(logLevel)
                        .setBody(body)
                        .setUserFields(extraFields)
                        .build();
        sendLog(log);
    }

    /**
     * Rebuilds a LogRecord from delivered LogData. Only the type, level, body, transaction id and
     * nested user fields are carried over, and a "_userFields" value that is not a map is dropped.
     */
    private static LogRecord toEvent(LogData log) {
        // This works on a copy, so removing _userFields leaves the log itself unchanged.
        Map fields = new HashMap(log);
        Object userFields = null;
        if (fields.containsKey("_userFields")) {
            userFields = fields.remove("_userFields");
            if (userFields instanceof Map) {
                userFields = new HashMap((Map) userFields);
            } else {
                userFields = null;
            }
        }

        return LogRecord.builder()
                .setLogType(log.getLogType())
                .setLogLevel(log.getLogLevel())
                .setBody(log.getBody())
                .setTransactionId(log.getTransactionId())
                .setUserFields((Map) userFields)
                .build();
    }

    /**
     * Returns the device id, platform, launch id and SDK version for every log. For the six types
     * checked below, compared without regard to case, it also adds the model, carrier, country
     * code and network type.
     */
    private class DeviceFieldsProvider implements LogEnricher {
        @Override
        public Map enrich(LogData log) {
            StringBuilder platformBuilder = new StringBuilder();
            // The platform is the OS name and the OS version joined by one space.
            platformBuilder.append(OsInfo.getOsName());
            platformBuilder.append(' ');
            platformBuilder.append(OsInfo.getOsVersion());

            String platform = platformBuilder.toString();
            String logType = log.getLogType();

            Map map = new HashMap();

            DeviceInfo device = DeviceInfo.getInstance();

            map.put("DeviceID", device.getDeviceId(context));
            map.put("Platform", platform);
            map.put("launchedID", device.getLaunchedId());
            map.put("SdkVersion", SdkInfo.VERSION);

            // These are the same six types for which LogKeySanitizer reserves DeviceModel,
            // Carrier, CountryCode and NetworkType.
            if ("SESSION".equalsIgnoreCase(logType)
                    || "NETWORKINSIGHTS".equalsIgnoreCase(logType)
                    || "CRASH".equalsIgnoreCase(logType)
                    || "HANDLED".equalsIgnoreCase(logType)
                    || "CRASH_FROM_INACTIVATED_STATE".equalsIgnoreCase(logType)
                    || "CRASH_FROM_UNITY".equalsIgnoreCase(logType)) {
                String carrier = CarrierInfo.getCarrierName(context);
                String countryCode = CarrierInfo.getCountryCode(context);
                if (TextUtils.isEmpty(countryCode)) {
                    // When the carrier gives no country code, the locale's code is used instead.
                    // The final value is upper-cased.
                    countryCode = LocaleUtils.getCountryCode();
                }
                String networkType = null;

                int type = NetworkMonitor.getNetworkType(context);
                // Type 1 maps to "Wi-Fi" and type 0 to "Cellular". Any other type is left null and
                // written as "unknown" below.
                if (type == 1) {
                    networkType = "Wi-Fi";
                } else if (type == 0) {
                    networkType = "Cellular";
                }

                map.put("DeviceModel", OsInfo.getDeviceModel());
                map.put("Carrier", TextUtils.isEmpty(carrier) ? "unknown" : carrier);
                map.put("CountryCode", TextUtils.isEmpty(countryCode) ? "unknown" : countryCode.toUpperCase());
                map.put("NetworkType", TextUtils.isEmpty(networkType) ? "unknown" : networkType);
            }
            return map;
        }
    }

    /**
     * Maps core events onto the public listener: stored becomes onSending, sent becomes onSent,
     * failed becomes onFailure and filtered becomes onSuccess. Each call passes this logger and a
     * rebuilt record.
     */
    private class ResultForwarder implements CoreLogger.LogResultListener {
        @Override
        public void onStored(LogData log) {
            // The listener is read for each event, so events that arrive while none is set are
            // dropped.
            if (resultListener != null) {
                resultListener.onSending(EventLogger.this, toEvent(log));
            }
        }

        @Override
        public void onSent(LogData log) {
            if (resultListener != null) {
                resultListener.onSent(EventLogger.this, toEvent(log));
            }
        }

        @Override
        public void onFailed(LogData log, Exception exception) {
            if (resultListener != null) {
                resultListener.onFailure(EventLogger.this, toEvent(log), exception);
            }
        }

        @Override
        public void onFiltered(LogData log, LogFilter filter) {
            if (resultListener != null) {
                resultListener.onSuccess(EventLogger.this, toEvent(log), filter);
            }
        }
    }
}
