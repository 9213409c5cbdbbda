package logging2

import android.content.Context
import config.ClientConfig as ServiceZone
import app.logger.LogLevel
import app.logger.LogRecord
import app.logger.LogSendListener
import app.logger.CynoVioLogger
import app.logger.CynoVioLoggerConfig
import com.cynovio.android.logger.api.LoggingException
import com.pridalio.android.gamebase.ErrorPredicates
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration
import com.pridalio.android.gamebase.toastlogger.data.CrashListener
import com.pridalio.android.gamebase.toastlogger.data.LogEntry
import com.pridalio.android.gamebase.toastlogger.data.LogFilter
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import app.logger.filter.LogFilter as CynoVioLogFilter
import launching.LaunchingInfoListener
import java.util.Locale

/**
 * Wraps CynoVioLogger; every call except the two initializers returns with a warning until the
 * logger is initialized.
 */
internal object GamebaseToastLogger : LaunchingInfoListener {

    // Error domain used for errors reported by this logger.
    private const val CLASS_NAME = "com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger"
    private const val TAG = "GamebaseToastLogger"

    /**
     * Assigns a value to a custom field for NHN Cloud Logger.
     *
     * @param field Custom field to save the user information
     * @param value User information
     */
    fun setUserField(field: String, value: Any) {
        if (!CynoVioLogger.isInitialized()) {
            Logger.w(TAG, "NHN Cloud logger is not initialized.")

            return
        }

        Logger.d(TAG, String.format("setUserField(%s, %s)", field, value.toString()))

        CynoVioLogger.setUserField(field, value)
    }

    /**
     * Logs an exception with a message to NHN Cloud Logger.
     *
     * @param message    Message of the log
     * @param throwable  Exception to log
     * @param userFields Additional information (key and value) about the log
     */
    fun logError(
        message: String,
        throwable: Throwable,
        userFields: Map<String, String>
    ) {
        if (!CynoVioLogger.isInitialized()) {
            Logger.w(TAG, "NHN Cloud logger is not initialized.")

            return
        }

        CynoVioLogger.logException(message, throwable, userFields)
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    fun log(cynoVioLogLevel: LogLevel, message: String, userFields: Map<String, String>) {
        if (!CynoVioLogger.isInitialized()) {
            Logger.w(TAG, "NHN Cloud logger is not initialized.")

            return
        }

        CynoVioLogger.log(
            LogRecord.builder()
                .setLogLevel(cynoVioLogLevel)
                .setBody(message)
                .setUserFields(userFields)
                .build()
        )
    }

    /**
     * Initializes Toast Logger with the given configuration.
     *
     * @param context Context to initialize Toast Logger.
     * @param loggerConfiguration Configuration for logger initialization.
     * @see com.pridalio.android.gamebase.toastlogger.LoggerConfiguration
     */
    fun initialize(context: Context, loggerConfiguration: LoggerConfiguration) {
        // Unlike initializeFromManifest(), exceptions from CynoVioLogger.initialize() are not
        // caught here.
        Logger.d(TAG, String.format("initialize(%s)", loggerConfiguration.toString()))

        // Configuration
        val configuration = CynoVioLoggerConfig.newBuilder()
            .setAppKey(loggerConfiguration.appKey)
            .setEnabled(loggerConfiguration.enableCrashReporter)
            .setServiceZone(
                ServiceZone.toServiceZone(
                    loggerConfiguration.zoneType.uppercase(Locale.ROOT),
                    ServiceZone.REAL
                )
            )
            .build()

        CynoVioLogger.initialize(context, configuration)
    }

    /**
     * Initializes Toast Logger from the Android Manifest, falling back to resources (strings.xml).
     *
     * &lt;string name="gamebase_toast_logger_app_key"&gt;...&lt;/string&gt;
     * &lt;bool name="gamebase_toast_logger_enable_crash_reporter"&gt;true&lt;/bool&gt;
     * &lt;string name="gamebase_toast_logger_service_zone"&gt;REAL&lt;/string&gt;
     *
     */
    fun initializeFromManifest(
        context: Context,
        callback: (GamebaseException?) -> Unit
    ) {
        val appKeyError = ToastLoggerConfigs.resolveAppKey(context)
        val appKey = appKeyError.first
        val error = appKeyError.second

        // Stops before building a configuration when the key lookup failed or found no key.
        if (ErrorPredicates.isFailure(error) || appKey == null) {
            callback(error)

            return
        }

        val enableCrashReporter = ToastLoggerConfigs.resolveCrashReporterEnabled(context)
        val serviceZone = ToastLoggerConfigs.resolveServiceZone(context)

        val configuration = CynoVioLoggerConfig.newBuilder()
            .setAppKey(appKey)
            .setEnabled(enableCrashReporter)
            .setServiceZone(serviceZone)
            .build()

        // The callback runs exactly once: error code 3 for IllegalArgumentException, 6048 for
        // IllegalStateException, null on success.
        try {
            CynoVioLogger.initialize(context, configuration)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            Logger.w(TAG, e.message)

            callback(
                GamebaseError.newError(
                    CLASS_NAME,
                    GamebaseError.INVALID_PARAMETER,
                    e
                )
            )

            return
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            Logger.w(TAG, e.message)

            callback(
                GamebaseError.newError(
                    CLASS_NAME,
                    6048,
                    e
                )
            )

            return
        }

        callback(null)
    }

    /**
     * Sets the listener that supplies user fields for crash logs.
     *
     * @param adapter Listener that supplies the user fields
     */
    fun setCrashListener(adapter: CrashListener) {
        if (!CynoVioLogger.isInitialized()) {
            Logger.w(TAG, "NHN Cloud logger is not initialized.")

            return
        }

        Logger.d(TAG, "setCrashListener()")

        // The lambda reads adapter.userFields each time it runs, not once at registration.
        CynoVioLogger.sendEvent { adapter.userFields }
    }

    /**
     * Sets callback for logging results and errors.
     *
     * @param listener Callback for logging results and errors
     */
    fun setLoggerListener(listener: LoggerListener) {
        if (!CynoVioLogger.isInitialized()) {
            Logger.w(TAG, "NHN Cloud logger is not initialized.")

            return
        }

        Logger.d(TAG, "setLoggerListener()")

        CynoVioLogger.setSendListener(LoggerListenerAdapter(listener))
    }

    /**
     * An adapter that wraps a [LoggerListener] into a [LogSendListener].
     */
    private class LoggerListenerAdapter internal constructor(
        private val mListener: LoggerListener
    ) : LogSendListener {

        /**
         * A LoggingException is rewrapped as a GamebaseException whose message carries any extras,
         * e.g. "timeout" with {a=1} becomes "timeout (extras:{a=1})".
         */
        override fun onFailure(cynoVioLogEntry: LogRecord, throwable: Exception) {
            var throwable = throwable

            if (throwable is LoggingException) {
                val loggingException = throwable as LoggingException

                val extras: Map<*, *> =
                    loggingException.result.extras ?: HashMap<String, Any>()

                val message: String

                if (extras.isEmpty()) {
                    // A null exception message becomes the text "null" here and in the
                    // concatenation below.
                    message = throwable.message.toString()
                } else {
                    message = throwable.message + " (extras:" + extras + ")"
                }

                throwable = GamebaseException(
                    LoggingException::class.java.getCanonicalName(),
                    loggingException.code,
                    message,
                    throwable.cause
                )
            }

            val logEntry = LogEntry(cynoVioLogEntry)
            val gamebaseError = GamebaseError.newError(
                CLASS_NAME,
                6048, throwable
            )

            mListener.onError(logEntry, gamebaseError)
        }

        /**
         * Library callbacks do not map to listener methods of the same name: onSuccess calls
         * onFilter, onSending calls onSuccess, onSent calls onSave.
         */
        override fun onSuccess(
            cynoVioLogEntry: LogRecord,
            cynoVioLogFilter: CynoVioLogFilter
        ) {
            val entry = LogEntry(cynoVioLogEntry)
            val filter: LogFilter = LogFilter(
                cynoVioLogFilter.name
            )

            mListener.onFilter(entry, filter)
        }

        override fun onSending(cynoVioLogEntry: LogRecord) {
            mListener.onSuccess(LogEntry(cynoVioLogEntry))
        }

        override fun onSent(cynoVioLogEntry: LogRecord) {
            mListener.onSave(LogEntry(cynoVioLogEntry))
        }
    }

}
