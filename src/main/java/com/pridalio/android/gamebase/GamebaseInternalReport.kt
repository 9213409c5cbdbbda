/*
 * Collects internal diagnostic reports for auth, mapping, transfer, purchase, push, web view,
 * terms, network and event callbacks, and sends them to a separate remote logger configured from a
 * stability configuration. The constructor starts a background thread that chooses that
 * configuration (the constructor argument, or else the newer of a bundled file and a stored
 * preference for the resolved zone), stores it, creates the logger and sets initStatus to
 * INITIALIZED. report() and post() wait a bounded time while that thread runs and act only once it
 * has finished. The listener overrides turn incoming events into report methods, and
 * ignoreDuplicatedCommand/clearDuplicatedCommand keys plus several preference entries decide when
 * a repeated failure is reported again.
 */
@file:JvmName("GamebaseInternalReportKt")
@file:JvmMultifileClass

package com.pridalio.android.gamebase

import listener.TermsUpdateListener
import android.content.Context
import android.content.pm.PackageManager
import auth.callbacks.AuthTokenCallback
import app.purchase.callback.JsonResultCallback
import app.purchase.callback.PurchaseReceiptsCallback
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.event.data.GamebaseEventLoggedOutData
import com.pridalio.android.gamebase.internal.data.InternalReportStability
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode
import com.pridalio.android.gamebase.internalreport.clearDuplicatedCommand
import com.pridalio.android.gamebase.internalreport.ignoreDuplicatedCommand
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LocalizedStringsLoader
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.data.LaunchingStability
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.resource.CoroutineLauncher
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.util.decryptLaunchingSecureData
import auth.session.AuthSession
import com.pridalio.android.gamebase.websocket2.WebSocketEventListener
import domain.DomainConnectionListener
import events.Dispatcher
import events.ObserverListener
import events.Publisher
import events.ServerPushListener
import launching.LaunchingInfoListener
import kotlinx.coroutines.delay
import localization.impl.StringLoaderFactory
import app.logger.LogLevel
import app.logger.Logger as Logger2
import app.logger.LoggerInstanceConfig
import app.logger.LoggerManager
import network.DomainInfo
import org.json.JSONObject
import purchase.PurchaseInfo
import push.callback.PushInitCallback as PushInitListener
import report.schedule.BackoffRule
import report.schedule.CountLimitRule
import report.schedule.DailyRetryRule
import report.schedule.ThrottleRule
import app.analytics.listener.GameUserDataListener
import app.analytics.listener.LevelUpListener
import app.analytics.listener.PurchaseCompleteListener
import app.analytics.listener.PurchaseListener
import app.analytics.listener.UserChangedListener
import internal.report.ValidationReportDecorator
import config.ClientConfig as ServiceZone
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlin.properties.Delegates

/**
 * Gamebase 비즈니스 로직 수행 중 발생한 이슈에 대한 트래킹 및 예외처리
 */
class GamebaseInternalReport(
        context: Context,
        launchingStability: LaunchingStability?,
        zoneType: String?,
        internal var appTypeCode: String?
) : TermsUpdateListener, AuthTokenCallback, PushInitListener, Publisher, ObserverListener,
        ServerPushListener, LevelUpListener, GameUserDataListener, UserChangedListener,
        PurchaseCompleteListener, PurchaseListener, PurchaseReceiptsCallback, JsonResultCallback,
        DomainConnectionListener, WebSocketEventListener, Dispatcher, LaunchingInfoListener {

    /**
     * 내부 리포트용 로거
     */
    private var logger: Logger2? = null

    /**
     * 내부 리포트 설정
     */
    private var launchingStability: LaunchingStability? = null

    // 초기화 대기 중 누적된 리포트 지연 시간
    private var elapsedTime = 0L

    // stability 정의 파일을 읽는 StringLoader
    private lateinit var gamebaseStringLoader: LocalizedStringsLoader

    // 내부 리포트 초기화 상태
    private var initStatus = AtomicReference(InitStatus.NOT_INITIALIZED)

    // StringLoader를 생성하기 위한 소스 파일 정보 Pair
    private var gamebaseStringSourceInfoPair: Pair<GamebaseStringSourceType, String> by Delegates.observable(
            Pair(GamebaseStringSourceType.FILE, "defaultstability.txt")
    ) { _, _, newValue ->
        gamebaseStringLoader = StringLoaderFactory.createLoaderFromPair(newValue)
    }

    /**
     * Sets the status before anything else so that report() and post() calls made while the thread
     * below still runs see ASYNC_INITIALIZING and wait, instead of treating the instance as never
     * initialized.
     */
    init {
        initStatus.set(InitStatus.ASYNC_INITIALIZING)

        // putAppInfo runs synchronously on the calling thread; only the configuration loading and
        // logger creation below are moved to the background thread.
        putAppInfo(context)

        // The zone is resolved once on the calling thread, and the same string both selects the
        // alpha/beta/real section and becomes the key of the stored JSON.
        val gZoneType = resolveZoneType(zoneType)

        // Work is done on a plain thread because reading and decrypting a file, touching
        // preferences and creating the logger can block; nothing here joins the thread, and
        // callers rely on initStatus instead.
        thread {
            // The constructor parameter shadows the property of the same name, so this reads the
            // argument; the property stays null until it is assigned after the loading below.
            var stability = launchingStability
            var internalReportLogger: Logger2? = null
            // A stability passed by the caller skips every file and preference read, and is used
            // and persisted as is.
            if (stability == null) {
                stability = try {
                    // The observable delegate only calls its callback when the property is
                    // reassigned, never for its initial value, so the lateinit loader has to be
                    // created explicitly here before first use.
                    gamebaseStringLoader = StringLoaderFactory.createLoaderFromPair(gamebaseStringSourceInfoPair)
                    // Each step of the chain stops at null: a missing file, a failed decryption or
                    // a failed parse leaves stabilityFile null rather than throwing, while an
                    // exception from any step is caught by the outer try and yields no stability
                    // at all.
                    val stabilityFile = gamebaseStringLoader
                            .loadString(context, gamebaseStringSourceInfoPair.second, true)
                            ?.let { decryptLaunchingSecureData(it, GamebaseSystemInfo.getInstance().appId) }
                            ?.let { JsonUtil.fromJson(it, InternalReportStability::class.java) }
                            ?.let {
                                // Only "alpha" and "beta" pick their own sections; every other
                                // zone string, including "real" and unexpected values, falls
                                // through to the real section.
                                if (gZoneType == "alpha") {
                                    it.alpha
                                } else if (gZoneType == "beta") {
                                    it.beta
                                } else {
                                    it.real
                                }
                            }
                    // Reads the configuration stored by an earlier run, picking the zone section
                    // the same way as for the file.
                    val stabilityPreference: LaunchingStability? = try {
                        // A missing or empty stored string returns null without parsing, and any
                        // parse failure is logged at verbose level and also becomes null, so
                        // preference problems never stop the file-based result.
                        val json = PreferencesUtil.getString(INTERNAL_REPORT_CONFIGURATION, null)
                        if (!json.isNullOrEmpty()) {
                            val preferenceStability = JsonUtil.fromJson(json, InternalReportStability::class.java)
                            if (gZoneType == "alpha") {
                                preferenceStability.alpha
                            } else if (gZoneType == "beta") {
                                preferenceStability.beta
                            } else {
                                preferenceStability.real
                            }
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        Logger.v(TAG, "There's not exist in preference : INTERNAL_REPORT_CONFIGURATION")
                        null
                    }

                    // preference의 설정이 파일보다 같거나 최신이면 preference의 설정을 사용한다.
                    if (stabilityPreference != null &&
                            (stabilityFile == null || stabilityPreference.appKeyVersion >= stabilityFile.appKeyVersion)
                    ) {
                        // Example: a preference with appKeyVersion 3 against a file with 2 picks
                        // the preference, 3 against 3 also picks the preference, 2 against 3 picks
                        // the file, and a null preference always falls to the file, which may
                        // itself be null.
                        stabilityPreference
                    } else {
                        stabilityFile
                    }
                } catch (e: Exception) {
                    // Any failure while loading leaves stability null, which later makes
                    // shouldReport return false for every log.
                    e.printStackTrace()
                    Logger.w(TAG, "Failed to load defaultstability.txt : ${e.message}")
                    null
                }
            }
            // Written before the status flips to INITIALIZED, so any reader that sees INITIALIZED
            // through shouldReport also finds the chosen configuration.
            this.launchingStability = stability

            // 로거 생성 및 내부 리포트의 초기화 상태를 정의한다.
            val configuration = this.launchingStability
            // Only set when storing the configuration in preferences fails; it is reported once
            // the logger exists.
            var exception: Throwable? = null
            if (configuration != null) {
                try {
                    // The stored JSON has the zone name as its single key, for example {"beta":
                    // {...}}, matching the per-zone sections the reader above selects from.
                    val stabilityJson = JSONObject().put(
                            gZoneType,
                            JSONObject(configuration.toJsonString())
                    )
                    // A failed write is remembered rather than rethrown, so logger creation still
                    // proceeds and the failure can be sent through that logger afterwards.
                    try {
                        PreferencesUtil.putString(
                                INTERNAL_REPORT_CONFIGURATION,
                                stabilityJson.toString()
                        )
                        exception = null
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.w(TAG, "Exception occurred : ${e.message}")
                        exception = e
                    }
                    // The zone string is upper-cased before conversion, and REAL is passed as the
                    // fallback argument for zone names the conversion does not recognise.
                    val serviceZone = ServiceZone.toServiceZone(
                            gZoneType.uppercase(),
                            ServiceZone.REAL
                    )
                    // The logger is bound to the configuration's app key, so one logger instance
                    // exists per app key in LoggerManager.
                    val config = LoggerInstanceConfig.Builder()
                            .setAppKey(configuration.getAppKey())
                            .setServiceZone(serviceZone)
                            .build()
                    // If a logger for this key already exists it is looked up by the same app key;
                    // a NameNotFoundException leaves internalReportLogger null, and every report()
                    // call then skips logging because logger is null.
                    try {
                        internalReportLogger = LoggerManager.getInstance().createLogger(context, config)
                    } catch (e: IllegalStateException) {
                        // 이미 생성된 상태일 수 있음
                        internalReportLogger =
                                LoggerManager.getInstance().getLogger(configuration.getAppKey())
                    } catch (e: PackageManager.NameNotFoundException) {
                        // 로거 없이 진행한다.
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.w(TAG, "Failed to initialize GamebaseInternalReport logger : ${e.message}")
                }
            }
            // The logger is published before initStatus so that a waiting report() that sees
            // INITIALIZED does not read a stale null logger.
            logger = internalReportLogger
            // INITIALIZED is set even when no configuration or logger could be built; in that case
            // shouldReport or the null logger check silently drops every report.
            initStatus.set(InitStatus.INITIALIZED)
            // Hands Preconditions an error handler that wraps this instance in
            // ValidationReportDecorator; it is installed only after initialization has finished.
            Preconditions.setErrorHandler(ValidationReportDecorator(this))

            // Runs after INITIALIZED, so this WRONG_USAGE report is not held by the waiting logic
            // and goes straight to the new logger, subject to shouldReport.
            if (exception != null) {
                try {
                    // The original write exception is wrapped with GamebaseError.newError under
                    // this class name and code 6049, and any failure while reporting is only
                    // logged so the thread ends normally.
                    reportWrongUsage(
                            "GamebaseInternalReport.init",
                            "PreferencesUtil.sInstance == null",
                            GamebaseError.newError(
                                    "com.pridalio.android.gamebase.GamebaseInternalReport",
                                    6049,
                                    exception
                            )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.w(TAG, "Exception occurred : ${e.message}")
                }
            }
        }
    }

    /**
     * Overwrites the value passed to the constructor; onLaunchingInfoUpdate calls this whenever
     * launching info changes.
     */
    fun setAppTypeCode(appTypeCode: String?) {
        this.appTypeCode = appTypeCode
    }

    /**
     * Resolution order: a non-empty argument is returned unchanged, otherwise the stored last-user
     * zone type with "real" as its default, and "real" again if the preference read throws.
     */
    private fun resolveZoneType(zoneType: String?): String {
        var resolvedZoneType = "real"
        if (!zoneType.isNullOrEmpty()) {
            return zoneType
        }
        try {
            // A null argument or an empty string both fall through to this preference lookup.
            val lastZoneType = PreferencesUtil.getString("init_last_user_zone_type", "real")
            if (lastZoneType != null) {
                resolvedZoneType = lastZoneType
            }
        } catch (e: Exception) {
            // 읽을 수 없으면 real을 사용한다.
        }
        return resolvedZoneType
    }

    /**
     * 내부 리포트 로깅레벨 및 사용여부를 체크.
     * @param logLevel 로깅 레벨
     * @return 로깅 조건에 부합여부
     */
    private fun shouldReport(logLevel: LogLevel): Boolean {
        // Logs requested before the background thread has finished, or on an instance that never
        // started it, are refused here.
        if (initStatus.get() != InitStatus.INITIALIZED) {
            return false
        }

        // A missing configuration, from a failed load, disables reporting entirely.
        val configuration = launchingStability ?: return false

        // Reporting is refused only when both flags compare equal to false; either flag being true
        // keeps it on.
        if (configuration.isUseFlag == false &&
                configuration.isUseFlagSpecificUser == false
        ) {
            return false
        }

        // Example: a configured level of WARN lets WARN, ERROR and FATAL through and drops DEBUG
        // and INFO, because only priorities at or above the configured one pass.
        return logLevel.priority >= LogLevel.findOrDefault(configuration.logLevel).priority
    }

    /**
     * Returns true only while the background thread is still running and the elapsed wait is below
     * the timeout; NOT_INITIALIZED and INITIALIZED both end any wait at once.
     */
    private fun isWaitingForAsyncInit(status: InitStatus, elapsed: Long, timeout: Long): Boolean {
        if (status != InitStatus.ASYNC_INITIALIZING) {
            return false
        }
        // Example: with a timeout of 5000, an elapsed value of 4800 keeps waiting, while 5000
        // stops, so the wait can last up to exactly the timeout.
        return elapsed < timeout
    }

    /**
     * Returns true only for the second and later consecutive init failures of one specific kind,
     * so that kind is sent once; any other result clears the stored flag so the next such failure
     * is reported again.
     */
    private fun disableDuplicatedReportForInitFailed(exception: GamebaseException?): Boolean {
        if (ErrorPredicates.isSuccess(exception)) {
            clearInitFailedTerminatedFlag()
            return false
        }

        // The non-null assertion is reached only after isSuccess returned false; every code other
        // than INVALID_PARAMETER counts as a different failure and resets the flag.
        if (exception!!.code != GamebaseError.INVALID_PARAMETER) {
            clearInitFailedTerminatedFlag()
            return false
        }

        // A cause that is not a GamebaseException cannot carry a code, so it resets the flag as
        // well.
        val cause = exception.cause
        if (cause != null && cause !is GamebaseException) {
            clearInitFailedTerminatedFlag()
            return false
        }

        // A null cause yields a null code and resets the flag; only the two cause codes compared
        // below continue to the stored flag.
        val errorCode = (exception.cause as GamebaseException?)?.code
        if ((errorCode == null || errorCode != -4010001) &&
                (errorCode == null || errorCode != -4010202)
        ) {
            clearInitFailedTerminatedFlag()
            return false
        }

        // Example: the first matching failure reads false, stores true and returns false so it is
        // reported; the next matching failure reads true and returns true, which makes the caller
        // skip the report.
        val preference = PreferencesUtil
        val hasValue = preference.getBoolean(
                INIT_FAILED_MAYBE_TERMINATED_SERVICE,
                false
        )

        if (hasValue == false) {
            preference.putBoolean(INIT_FAILED_MAYBE_TERMINATED_SERVICE, true)
        }

        // The value returned is the flag as it was before this call, not after the write above.
        return hasValue
    }

    private fun clearInitFailedTerminatedFlag() {
        PreferencesUtil.remove(INIT_FAILED_MAYBE_TERMINATED_SERVICE)
    }

    /**
     * A null map is treated as an external call.
     */
    private fun isInternalCall(map: Map<String, Any>?): Boolean {
        if (map == null) {
            return false
        }
        // The value must equal Boolean true; a string "true" or any other value counts as an
        // external call.
        return map.containsKey("is_internal_call") && map["is_internal_call"] == true
    }

    /**
     * Works on a JSON copy of the configuration so the account password is never put into the
     * report fields.
     */
    private fun removePassword(configuration: TransferAccountRenewConfiguration?): JSONObject {
        return try {
            // A null configuration makes the non-null assertion throw, which the catch below turns
            // into an empty JSON object, as it does for any serialization failure.
            val json = JSONObject(configuration!!.toJsonString())
            json.remove("accountPassword")
            json
        } catch (e: Exception) {
            JSONObject()
        }
    }

    /**
     * 로깅 레벨에 따라 내부 리포트 로그를 전송한다.
     * 비동기 초기화 중이면 초기화가 끝나거나 대기 시간이 지날 때까지 기다린 후 전송한다.
     * @param logLevel 로그 레벨
     * @param category 보고 카테고리
     * @param stabilityCode CS Tracking을 위한 로그 메세지
     * @param customFields 커스텀 필드
     */
    fun report(
            logLevel: LogLevel,
            category: String,
            stabilityCode: String,
            customFields: Map<String, Any?>
    ): Map<String, Any> {
        // The logging step is wrapped so it can run either immediately or later from the waiting
        // coroutine without being written twice.
        val logging = Runnable {
            val internalReportLogger = logger

            // The logger is captured once into a local so a single value is used for both the null
            // check and the call.
            if (internalReportLogger != null && shouldReport(logLevel) == true) {
                // Only the five levels listed are mapped to logger calls; any other LogLevel value
                // passes shouldReport but logs nothing.
                if (logLevel == LogLevel.DEBUG) {
                    internalReportLogger.logDebug(category, stabilityCode, customFields)
                } else if (logLevel == LogLevel.INFO) {
                    internalReportLogger.logInfo(category, stabilityCode, customFields)
                } else if (logLevel == LogLevel.WARN) {
                    internalReportLogger.logWarn(category, stabilityCode, customFields)
                } else if (logLevel == LogLevel.ERROR) {
                    internalReportLogger.logError(category, stabilityCode, customFields)
                } else if (logLevel == LogLevel.FATAL) {
                    internalReportLogger.logFatal(category, stabilityCode, customFields)
                }
            }
        }

        // elapsedTime is a field that is never reset, so the 5000 ms wait is a budget shared by
        // every report() call on this instance; once spent, later calls log immediately even if
        // initialization is still running, and shouldReport then drops them.
        if (isWaitingForAsyncInit(initStatus.get(), elapsedTime, INIT_DELAY_TIME)) {
            // The wait runs in a coroutine, so report() itself never blocks and returns its map
            // before the log is sent.
            CoroutineLauncher.launchNamed("GamebaseInternalReport.report") {
                // The first 200 ms pause happens before the first status check inside the loop.
                delay(DELAYED_LOG_DURATION_TIME)
                while (true) {
                    // Example: if initialization finishes 700 ms after the call, the checks at
                    // 200, 400 and 600 keep waiting and the check at 800 breaks, having added 800
                    // to the shared budget.
                    elapsedTime += DELAYED_LOG_DURATION_TIME

                    if (!isWaitingForAsyncInit(initStatus.get(), elapsedTime, INIT_DELAY_TIME)) {
                        break
                    }

                    delay(DELAYED_LOG_DURATION_TIME)
                }
                // Runs whether the loop ended because initialization finished or because the
                // budget ran out; in the second case shouldReport normally refuses the log.
                logging.run()
            }
        } else {
            // Without any wait in progress, the log is attempted on the calling thread right away.
            logging.run()
        }

        // The map echoes the inputs whether or not anything was logged, so callers cannot tell
        // from it that a log was dropped.
        return mapOf(
                "logLevel" to logLevel,
                "category" to category,
                "stabilityCode" to stabilityCode,
                "customFields" to customFields
        )
    }

    /**
     * GamebaseInternalReport 초기화가 완료된 후 블럭이 실행되도록 한다.
     * 초기화가 완료되지 않으면 실행하지 않는다.
     * @param func 실행할 블럭
     */
    fun post(func: GamebaseInternalReport.() -> Unit) {
        // The block always runs on a coroutine, even when the instance is already initialized, so
        // callers must not expect it to have run when post returns.
        CoroutineLauncher.launchNamed("GamebaseInternalReport.post") {
            // Unlike report(), the wait is counted per call and starts at zero each time.
            var timeout = 0L
            // Example: checks every 150 ms stop once 2000 ms is reached, that is after 14 checks
            // (2100 ms), if initialization is still running.
            while (isWaitingForAsyncInit(initStatus.get(), timeout, ASYNC_INIT_TIMEOUT_MS)) {
                delay(INIT_STATUS_CHECK_INTERVAL_MS)
                timeout += INIT_STATUS_CHECK_INTERVAL_MS
            }
            // A block whose wait timed out, or that was posted to an instance left in
            // NOT_INITIALIZED, is dropped without notice.
            if (initStatus.get() == InitStatus.INITIALIZED) {
                func(this@GamebaseInternalReport)
            }
        }
    }

    fun getAppTypeCode(): String? {
        return appTypeCode
    }

    /**
     * Returns 0 when no configuration was loaded.
     */
    fun getAppKeyVersion(): Long {
        return launchingStability?.appKeyVersion ?: 0L
    }

    /**
     * Returns false when no configuration was loaded.
     */
    fun isUseFlagForSpecificUser(): Boolean {
        return launchingStability?.isUseFlagSpecificUser ?: false
    }

    /* Report methods begin */

    fun reportInitFailedMultipleTimes(gbConfiguration: GamebaseConfiguration, gbException: GamebaseException?) {
        // The configuration map and the exception fields are joined into one map, with the
        // exception entries added after the configuration entry.
        val fields = createFieldMap("GBConfiguration" to gbConfiguration) + exceptionFields(gbException)
        reportLog(LogLevel.WARN, this, fields, "Init", null, "FAILED_MULTIPLE_TIMES")
    }

    fun reportPreferencesEncryptionForceDeleted(errorLog: String) {
        // The report runs inside ignoreDuplicatedCommand under a fixed key with a DailyRetryRule,
        // so whether it is sent depends on that rule and the key's stored state.
        ignoreDuplicatedCommand("reportPreferencesEncryptionForceDeleted", DailyRetryRule()) {
            val fields = createFieldMap("GBErrorLog" to errorLog)
            reportException(
                    null,
                    LogLevel.ERROR,
                    errorFieldsMapper,
                    this,
                    fields,
                    "Preferences",
                    null,
                    "ENCRYPTION_FORCE_DELETED"
            )
        }
    }

    fun reportPreferencesEncryptionError(
            funcName: String?,
            errorLog: String? = null,
            gbException: GamebaseException? = null
    ) {
        // The function name is part of the key, so each function gets its own guard, and a null
        // name becomes the key suffix "null".
        ignoreDuplicatedCommand("reportPreferencesEncryptionError.$funcName", DailyRetryRule()) {
            // toString() on a null name gives the text "null" rather than failing.
            val functionNamePair = "GBFunctionName" to funcName.toString()
            // An explicit non-empty error log wins; otherwise the exception message is used, and
            // an empty string when there is no exception.
            val log = if (!errorLog.isNullOrEmpty()) {
                errorLog
            } else {
                if (gbException != null) gbException.message else ""
            }
            val fields = createFieldMap(functionNamePair, "GBErrorLog" to log)
            reportException(
                    gbException,
                    LogLevel.ERROR,
                    errorFieldsMapper,
                    this,
                    fields,
                    "Preferences",
                    null,
                    "ENCRYPTION_ERROR"
            )
        }
    }

    fun reportWrongUsage(
            functionName: String?,
            errorLog: String?,
            gbException: GamebaseException? = null,
            payload: JSONObject? = null
    ) {
        // Null function names or logs are stored as the text "null" through toString().
        val fields = createFieldMap(
                "GBFunctionName" to functionName.toString(),
                "GBErrorLog" to errorLog.toString()
        )
        // The payload field is added only when a payload is present, so reports without one carry
        // just the two base fields.
        if (payload != null) {
            fields.putAll(createFieldMap("GBWrongUsagePayload" to payload))
        }
        reportException(gbException, LogLevel.ERROR, errorFieldsMapper, this, fields, "Common", null, "WRONG_USAGE")
    }

    fun reportAddMapping(idPCode: String?, userFields: Map<String, Any>?, gbException: GamebaseException?) {
        // A null IdP code is passed on as the text "null".
        reportAuthWithProvider(gbException, idPCode.toString(), userFields, "GBMappingIDP", this, "AddMapping", "MAPPING")
    }

    fun reportAddMappingForcibly(ticket: ForcingMappingTicket?, gbException: GamebaseException?) {
        // Both ticket fields are added only when a ticket exists; with a null ticket the IdP code
        // below becomes "null" and the field map stays empty.
        val fields = HashMap<String, Any>()
        if (ticket != null) {
            fields["GBForcingMappingTicket"] = ticket
            fields["GBForcingMappingKey"] = ticket.forcingMappingKey.toString()
        }
        // The ticket's idPCode is read through a safe call and then converted, so a missing ticket
        // or code gives "null" instead of throwing.
        reportAuthWithProvider(
                gbException,
                (ticket?.idPCode).toString(),
                fields,
                "GBMappingIDP",
                this,
                "AddMapping",
                "MAPPING_FORCIBLY"
        )
    }

    /**
     * The credential entries are copied into a new map so adding the forcing mapping key does not
     * change the caller's map.
     */
    fun reportAddMappingForciblyWithCredential(
            forcingMappingKey: String?,
            credential: Map<String, Any>,
            gbException: GamebaseException?
    ) {
        val fields = HashMap<String, Any>()
        fields.putAll(credential)
        fields["GBForcingMappingKey"] = forcingMappingKey.toString()
        // The forcing mapping key is written after the credential copy, so it replaces any
        // credential entry of the same name.
        reportAuthCredentials(gbException, fields, "GBMappingIDP", this, "AddMapping", "MAPPING_FORCIBLY")
    }

    fun reportAddMappingForciblyWithKey(
            forcingMappingKey: String?,
            idPCode: String?,
            userFields: Map<String, Any>?,
            gbException: GamebaseException?
    ) {
        // A null user field map is skipped and only the forcing mapping key is reported.
        val fields = HashMap<String, Any>()
        if (userFields != null) {
            fields.putAll(userFields)
        }
        fields["GBForcingMappingKey"] = forcingMappingKey.toString()
        reportAuthWithProvider(
                gbException,
                idPCode.toString(),
                fields,
                "GBMappingIDP",
                this,
                "AddMapping",
                "MAPPING_FORCIBLY"
        )
    }

    fun reportAddMappingWithCredential(credential: Map<String, Any>?, gbException: GamebaseException?) {
        reportAuthCredentials(gbException, credential, "GBMappingIDP", this, "AddMapping", "MAPPING")
    }

    /**
     * The transfer reports differ only in their field maps and the final stability code passed to
     * reportTransferAccount.
     */
    fun reportIssueTransferAccount(transferAccountInfo: TransferAccountInfo?, gbException: GamebaseException?) {
        reportTransferAccount(
                gbException,
                this,
                createFieldMap("GBTransferAccountInfo" to transferAccountInfo),
                "ISSUE_TRANSFER"
        )
    }

    fun reportRenewTransferAccount(
            configuration: TransferAccountRenewConfiguration?,
            transferAccountInfo: TransferAccountInfo?,
            gbException: GamebaseException?
    ) {
        // removePassword strips accountPassword first, and an unreadable or null configuration is
        // reported as an empty JSON object.
        reportTransferAccount(
                gbException,
                this,
                createFieldMap(
                        "GBTransferAccountRenewConfiguration" to removePassword(configuration),
                        "GBTransferAccountInfo" to transferAccountInfo
                ),
                "RENEW_TRANSFER"
        )
    }

    fun reportQueryTransferAccount(transferAccountInfo: TransferAccountInfo?, gbException: GamebaseException?) {
        reportTransferAccount(
                gbException,
                this,
                createFieldMap("GBTransferAccountInfo" to transferAccountInfo),
                "QUERY_TRANSFER"
        )
    }

    /**
     * The auth token field is added only when a token is present; a null account id is stored as
     * "null".
     */
    fun reportTransferAccount(accountId: String?, authToken: AuthToken?, gbException: GamebaseException?) {
        val fields = createFieldMap("GBAccountId" to accountId.toString())
        if (authToken != null) {
            fields.putAll(createFieldMap("GBAuthToken" to authToken))
        }
        reportTransferAccount(gbException, this, fields, "TRANSFER_ACCOUNT")
    }

    /**
     * No fields are attached; the result alone comes from the exception, which may be null.
     */
    fun reportRequestTemporaryWithdrawal(gbException: GamebaseException?) {
        reportApiResult(
                gbException,
                this,
                emptyMap(),
                "Auth",
                "TemporaryWithdrawal",
                "REQUEST_TEMPORARY_WITHDRAWAL"
        )
    }

    fun reportCancelTemporaryWithdrawal(gbException: GamebaseException?) {
        reportApiResult(
                gbException,
                this,
                emptyMap(),
                "Auth",
                "TemporaryWithdrawal",
                "CANCEL_TEMPORARY_WITHDRAWAL"
        )
    }

    fun reportWithdraw(gbException: GamebaseException?) {
        reportApiResult(gbException, this, emptyMap(), "Auth", "Withdraw", "WITHDRAW")
    }

    /**
     * Without a receipt the report still goes out, with an empty field map.
     */
    fun reportPurchaseInvalidReceipt(purchasableReceipt: PurchasableReceipt?) {
        val fields = HashMap<String, Any>()
        if (purchasableReceipt != null) {
            fields.putAll(createFieldMap("GBPurchasableReceipt" to purchasableReceipt))
            fields.putAll(createFieldMap("GBPrice" to purchasableReceipt.price))
        }
        reportPurchaseLog(LogLevel.ERROR, this, fields, "PURCHASE_INVALID_RECEIPT")
    }

    fun reportLoggedOut(loggedOutData: GamebaseEventLoggedOutData?) {
        val fields = HashMap<String, Any>()
        if (loggedOutData != null) {
            fields.putAll(createFieldMap("GBEventLoggedOutData" to loggedOutData))
        }
        reportLog(LogLevel.WARN, this, fields, "Event", null, "LOGGED_OUT")
    }

    /**
     * The URL is always included, as "null" when missing; the web view configuration only when
     * present.
     */
    fun reportOpenWebView(
            url: String?,
            configuration: GamebaseWebViewConfiguration?,
            gbException: GamebaseException?
    ) {
        val fields = createFieldMap("GBURL" to url.toString())
        if (configuration != null) {
            fields.putAll(createFieldMap("GBWebViewConfiguration" to configuration))
        }
        reportApiResult(gbException, this, fields, "WebView", null, "OPEN")
    }

    /**
     * Both URLs are converted with toString(), so a missing one appears as "null".
     */
    fun reportOpenedNewBrowserBeforeClose(
            prevUrl: String?,
            url: String?,
            configuration: GamebaseWebViewConfiguration?
    ) {
        val fields = createFieldMap(
                "GBPrevURL" to prevUrl.toString(),
                "GBURL" to url.toString()
        )
        if (configuration != null) {
            fields.putAll(createFieldMap("GBWebViewConfiguration" to configuration))
        }
        reportLog(LogLevel.WARN, this, fields, "WebView", null, "OPENED_NEW_BROWSER_BEFORE_CLOSE")
    }

    /**
     * The web view info is attached only when a map is given.
     */
    fun reportNativeForceClose(url: String?, webViewInfo: Map<String, Any>?) {
        val fields = createFieldMap("GBURL" to url.toString())
        if (webViewInfo != null) {
            fields.putAll(createFieldMap("GBWebViewInfo" to webViewInfo))
        }
        reportLog(LogLevel.WARN, this, fields, "WebView", null, "NATIVE_FORCE_CLOSE")
    }

    /**
     * Removing both keys lets reportPurchaseInitFailed send the next failure even if it repeats
     * the last reported settings and log.
     */
    fun clearPurchaseInitFailedInfo() {
        if (PreferencesUtil.contains("purchase_init_settings")) {
            PreferencesUtil.remove("purchase_init_settings")
        }
        if (PreferencesUtil.contains("purchase_init_error_log")) {
            PreferencesUtil.remove("purchase_init_error_log")
        }
    }

    /**
     * The recall session id is optional, and the exception fields are added last, so they replace
     * any earlier entry of the same name.
     */
    fun reportGpgsAutoLoginException(apiId: String, recallSessionId: String?, gbException: GamebaseException) {
        val fields = createFieldMap("GBFunctionName" to apiId).toMutableMap()
        if (recallSessionId != null) {
            fields += "GBGpgsRecallSessionId" to recallSessionId
        }
        fields.putAll(exceptionFields(gbException))
        reportLog(LogLevel.ERROR, this, fields, "Auth", "GPGS", "GPGS_AUTO_LOGIN_EXCEPTION")
    }

    /**
     * Shares the provider report path with mapping, changing only the field key, category and
     * stability code.
     */
    fun reportLogin(idPCode: String?, userFields: Map<String, Any>, gbException: GamebaseException?) {
        reportAuthWithProvider(gbException, idPCode.toString(), userFields, "GBLoginIDP", this, "Login", "LOGIN")
    }

    /**
     * Same as reportLogin except for the LAST_PROVIDER_LOGIN stability code.
     */
    fun reportLastProviderLogin(idPCode: String?, userFields: Map<String, Any>, gbException: GamebaseException?) {
        reportAuthWithProvider(
                gbException,
                idPCode.toString(),
                userFields,
                "GBLoginIDP",
                this,
                "Login",
                "LAST_PROVIDER_LOGIN"
        )
    }

    /**
     * User fields are copied first and the ticket fields second, so the ticket entries win on a
     * name clash.
     */
    fun reportChangeLogin(
            userFields: Map<String, Any>?,
            ticket: ForcingMappingTicket?,
            gbException: GamebaseException?
    ) {
        val fields = HashMap<String, Any>()
        if (userFields != null) {
            fields.putAll(userFields)
        }
        if (ticket != null) {
            fields["GBForcingMappingTicket"] = ticket
            fields["GBForcingMappingKey"] = ticket.forcingMappingKey.toString()
        }
        // With no ticket the IdP code is reported as "null".
        reportAuthWithProvider(
                gbException,
                (ticket?.idPCode).toString(),
                fields,
                "GBLoginIDP",
                this,
                "Login",
                "CHANGE_LOGIN"
        )
    }

    fun reportCredentialLogin(credential: Map<String, Any>?, gbException: GamebaseException?) {
        reportAuthCredentials(gbException, credential, "GBLoginIDP", this, "Login", "CREDENTIAL_LOGIN")
    }

    /**
     * Unlike most report methods this one returns the result of reportApiResult to its caller.
     */
    fun reportLogout(gbException: GamebaseException?, credential: Map<String, Any>?): Map<String, Any> {
        // Logouts whose credential map holds is_internal_call set to true are reported as
        // INTERNAL_LOGOUT.
        val stabilityCode = if (isInternalCall(credential)) "INTERNAL_LOGOUT" else "LOGOUT"
        val fields = HashMap<String, Any>()
        if (credential != null) {
            fields.putAll(createFieldMap("GBCredential" to credential))
        }
        return reportApiResult(gbException, this, fields, "Auth", "Logout", stabilityCode)
    }

    /**
     * Reads the values stored with the last reported failure so identical failures are sent only
     * once until clearPurchaseInitFailedInfo removes them.
     */
    fun reportPurchaseInitFailed(iapAppKey: String?, purchaseInitSettings: JSONObject?, errorLog: String?) {
        val reportedSettings = PreferencesUtil.getString("purchase_init_settings", null)
        val reportedErrorLog = PreferencesUtil.getString("purchase_init_error_log", null)
        // 직전에 보고한 내용과 같으면 다시 보고하지 않는다.
        if (purchaseInitSettings.toString() == reportedSettings && errorLog.toString() == reportedErrorLog) {
            return
        }
        // Both values are saved before reporting, with nulls stored as the text "null"; example: a
        // second call with the same settings text and the same error log returns early above.
        PreferencesUtil.putString("purchase_init_settings", purchaseInitSettings.toString())
        PreferencesUtil.putString("purchase_init_error_log", errorLog.toString())
        val fields = createFieldMap(
                "GBTCIapAppKey" to iapAppKey.toString(),
                "GBErrorLog" to errorLog.toString()
        )
        // The settings are attached only when present, while the IAP app key and error log are
        // always included.
        if (purchaseInitSettings != null) {
            fields.putAll(createFieldMap("GBPurchaseInitSettings" to purchaseInitSettings))
        }
        reportPurchaseLog(LogLevel.ERROR, this, fields, "INIT_FAILED")
    }

    /**
     * Sent with no extra fields; the exception provides the whole result.
     */
    private fun reportDomainConnectionFailure(exception: GamebaseException) {
        reportApiResult(exception, this, emptyMap(), "Network", null, "DOMAIN_CONNECTION")
    }

    /**
     * The domain and retry count are reported with a null exception, so this is recorded as a
     * result without error.
     */
    private fun reportDomainChange(domain: String, retryCount: Int) {
        val fields = createFieldMap("GBDomain" to domain)
        fields.putAll(createFieldMap("GBConnectionRetryCount" to retryCount))
        reportApiResult(null, this, fields, "Network", null, "CHANGE_DOMAIN")
    }

    private fun reportMainDomainRetry(domain: String, retryCount: Int) {
        val fields = createFieldMap("GBDomain" to domain)
        fields.putAll(createFieldMap("GBConnectionRetryCount" to retryCount))
        reportApiResult(null, this, fields, "Network", null, "MAIN_DOMAIN_RETRY")
    }

    /**
     * Both observer reports are sent at INFO level, so a configured level above INFO drops them in
     * shouldReport.
     */
    private fun reportObserverInvalidMember(observerData: ObserverData) {
        val fields = createFieldMap("GBObserverData" to observerData)
        reportLog(LogLevel.INFO, this, fields, "Event", null, "OBSERVER_INVALID_MEMBER")
    }

    private fun reportObserverBannedMember(observerData: ObserverData) {
        val fields = createFieldMap("GBObserverData" to observerData)
        reportLog(LogLevel.INFO, this, fields, "Event", null, "OBSERVER_BANNED_MEMBER")
    }

    /**
     * Both server push reports attach the whole push data object under the same field key.
     */
    private fun reportServerPushAppKickout(serverPushData: ServerPushData) {
        val fields = createFieldMap("GBServerPushData" to serverPushData)
        reportLog(LogLevel.INFO, this, fields, "Event", null, "SERVERPUSH_APP_KICKOUT")
    }

    private fun reportServerPushTransferKickout(serverPushData: ServerPushData) {
        val fields = createFieldMap("GBServerPushData" to serverPushData)
        reportLog(LogLevel.INFO, this, fields, "Event", null, "SERVERPUSH_TRANSFER_KICKOUT")
    }

    /**
     * A null message is stored as the text "null".
     */
    private fun resetUserLevelLog(additionalMessage: String?) {
        val fields = createFieldMap("GBAdditionalMessage" to additionalMessage.toString())
        reportLog(LogLevel.DEBUG, this, fields, "TAA", null, "RESET_USER_LEVEL")
    }

    /**
     * The three analytics reports use DEBUG level, so they pass shouldReport only when the
     * configured level is DEBUG or lower.
     */
    private fun reportSetGameUserData(userLevel: Int?, gameUserData: GameUserData?, exception: GamebaseException?) {
        val fields = createFieldMap("GBTAAUserLevel" to userLevel.toString())
        if (gameUserData != null) {
            fields.putAll(createFieldMap("GBGameUserData" to gameUserData))
        }
        reportExceptionLog(exception, LogLevel.DEBUG, this, fields, "TAA", null, "SET_GAME_USER_DATA")
    }

    private fun reportLevelUp(userLevel: Int?, levelUpData: LevelUpData?, exception: GamebaseException?) {
        val fields = createFieldMap("GBTAAUserLevel" to userLevel.toString())
        if (levelUpData != null) {
            fields.putAll(createFieldMap("GBLevelUpData" to levelUpData))
        }
        reportExceptionLog(exception, LogLevel.DEBUG, this, fields, "TAA", null, "TRACE_LEVEL_UP")
    }

    /**
     * The payment sequence is added as given, so a null value is passed through rather than
     * converted to text.
     */
    private fun reportPurchaseComplete(userLevel: Int?, paymentSeq: String?, exception: GamebaseException?) {
        val fields = createFieldMap(
                "GBTAAUserLevel" to userLevel.toString(),
                "GBPaymentSeq" to paymentSeq
        )
        reportExceptionLog(exception, LogLevel.DEBUG, this, fields, "TAA", null, "PURCHASE_COMPLETE")
    }

    private fun reportPurchase(
            iapAppKey: String?,
            itemSeq: Long?,
            gamebaseProductId: String?,
            purchasePayload: String?,
            purchasableReceipt: PurchasableReceipt?,
            userLevel: Int?,
            exception: GamebaseException?
    ) {
        // Each optional value is added only when non-null; the IAP app key is always included,
        // even when null.
        val fields = createFieldMap("GBTCIapAppKey" to iapAppKey)
        if (itemSeq != null) {
            fields.putAll(createFieldMap("GBItemSeq" to itemSeq.toString()))
        }
        if (gamebaseProductId != null) {
            fields.putAll(createFieldMap("GBGamebaseProductId" to gamebaseProductId))
        }
        if (purchasePayload != null) {
            fields.putAll(createFieldMap("GBPurchasePayload" to purchasePayload))
        }
        if (purchasableReceipt != null) {
            // A receipt contributes four fields: payment sequence, purchase type, the receipt
            // itself and its price.
            fields.putAll(createFieldMap("GBPaymentSeq" to purchasableReceipt.paymentSeq))
            fields.putAll(createFieldMap("GBPurchaseType" to purchasableReceipt.purchaseType))
            fields.putAll(createFieldMap("GBPurchasableReceipt" to purchasableReceipt))
            fields.putAll(createFieldMap("GBPrice" to purchasableReceipt.price))
        }
        if (userLevel != null) {
            fields.putAll(createFieldMap("GBTAAUserLevel" to userLevel.toString()))
        }
        reportPurchaseException(exception, this, fields, "PURCHASE")
    }

    /**
     * Reached only through onJsonResult for failed results.
     */
    private fun reportItemList(iapAppKey: String, purchaseInitSettings: JSONObject?, exception: GamebaseException?) {
        val fields = createFieldMap("GBTCIapAppKey" to iapAppKey)
        if (purchaseInitSettings != null) {
            fields.putAll(createFieldMap("GBPurchaseInitSettings" to purchaseInitSettings))
        }
        reportPurchaseException(exception, this, fields, "ITEM_LIST")
    }

    /**
     * Triggered through publish() when a wrong store code change is published.
     */
    private fun reportWrongChangedStoreCode(currentStoreCode: String?, newStoreCode: String?) {
        val fields = createFieldMap(
                "GBCurrentStoreCode" to currentStoreCode.toString(),
                "GBNewStoreCode" to newStoreCode.toString()
        )
        reportPurchaseLog(LogLevel.ERROR, this, fields, "WRONG_CHANGED_STORECODE")
    }

    /**
     * Terms sequence, version and payload go into one field map created in a single call.
     */
    private fun reportUpdateTermsRetry(
            termsSeq: Int,
            termsVersion: String,
            updateTermsPayload: JSONObject?,
            exception: GamebaseException?
    ) {
        reportApiResult(
                exception,
                this,
                createFieldMap(
                        "GBTermsSeq" to termsSeq,
                        "GBTermsVersion" to termsVersion,
                        "GBUpdateTermsPayload" to updateTermsPayload
                ),
                "Terms",
                null,
                "UPDATE_RETRY"
        )
    }

    private fun reportRegisterToken(
            initSettings: GamebaseToastPushInitSettings,
            pushConfiguration: PushConfiguration,
            notificationOptions: GamebaseNotificationOptions?,
            exception: GamebaseException?
    ) {
        // Converted to a mutable map so the optional notification options and the exception fields
        // can be added below.
        val userFields = createFieldMap(
                "GBTCPushAppKey" to initSettings.appKey,
                "GBPushType" to initSettings.pushType,
                "GBPushConfiguration" to pushConfiguration
        ).toMutableMap()
        if (notificationOptions != null) {
            userFields.putAll(createFieldMap("GBNotificationOptions" to notificationOptions))
        }
        userFields.putAll(exceptionFields(exception))

        // The non-null assertion is reached only after isFailure returned true; a permission
        // failure resets the instance-id key and is reported under its own ThrottleRule key.
        if (ErrorPredicates.isFailure(exception) && exception!!.code == GamebaseError.USER_PERMISSION) {
            clearDuplicatedCommand("reportRegisterTokenFailedInstanceId")
            ignoreDuplicatedCommand("reportRegisterTokenFailedPermission", ThrottleRule()) {
                reportLog(LogLevel.ERROR, this, userFields, "Push", null, "REGISTER_FAILED_PERMISSION")
            }
            return
        }

        // Only a failure matching all five conditions, code 5101, a non-null cause, detail code
        // 101 and the text in the detail message, is treated as the instance-id case.
        if (ErrorPredicates.isFailure(exception) &&
                exception!!.code == 5101 &&
                exception.cause != null &&
                exception.detailCode == 101 &&
                exception.detailMessage.toString().contains("MISSING_INSTANCEID_SERVICE")
        ) {
            // Each special branch clears the other branch's key, so switching between the two
            // failure kinds starts that kind's guard fresh.
            clearDuplicatedCommand("reportRegisterTokenFailedPermission")
            ignoreDuplicatedCommand("reportRegisterTokenFailedInstanceId", ThrottleRule()) {
                reportLog(LogLevel.ERROR, this, userFields, "Push", null, "REGISTER_FAILED_INSTANCEID")
            }
            return
        }

        // Any other outcome, success or a different failure, clears both keys before the ordinary
        // REGISTER report.
        clearDuplicatedCommand("reportRegisterTokenFailedPermission")
        clearDuplicatedCommand("reportRegisterTokenFailedInstanceId")
        reportApiResult(exception, this, userFields, "Push", null, "REGISTER")
    }

    /**
     * Runs when dispatch() receives a core data initialization result.
     */
    private fun onGamebaseCoreDataInitialize(result: GamebaseCoreDataInitializeResult) {
        // The suppression check runs first, so it also clears its stored flag on success before
        // the success branch returns.
        if (disableDuplicatedReportForInitFailed(result.gbException)) {
            return
        }

        // A success clears the repeated-failure key, so a later failure is counted from the start
        // again.
        if (ErrorPredicates.isSuccess(result.gbException)) {
            clearDuplicatedCommand("reportInitFailedMultipleTimes")
            return
        }

        // Failures are reported through a CountLimitRule guard under the same key that success
        // clears.
        ignoreDuplicatedCommand("reportInitFailedMultipleTimes", CountLimitRule()) {
            reportInitFailedMultipleTimes(result.configuration, result.gbException)
        }
    }

    /* Report methods end */

    /* Auth OnAuthTokenListener methods begin */

    override fun onAuthToken(authToken: AuthToken, memberId: String?, memberPw: String?) {
        // Only a non-null user id is recorded, both on the logger when it exists and in
        // preferences; with no logger yet the preference is still written.
        authToken.userId?.let {
            logger?.setUserField("GBLastLoggedInUserID", it)
            PreferencesUtil.putString("auth_last_logged_in_user_id", it)
        }

        // The last logged-in provider is read from Gamebase at the time of this callback, not from
        // the token.
        Gamebase.getLastLoggedInProvider()?.let {
            logger?.setUserField("GBLastLoggedInIDP", it)
            PreferencesUtil.putString("auth_last_logged_in_idp", it)
        }
    }

    /* Auth OnAuthTokenListener methods end */

    /* Publisher methods begin */

    override fun <T> publish(data: T) {
        // Data of any other type is ignored.
        when (data) {
            is GamebaseSystemInfoWrongChangedStoreCode -> {
                reportWrongChangedStoreCode(data.currStoreCode, data.newStoreCode)
            }
        }
    }

    /* Publisher methods end */

    /* Dispatcher methods begin */

    override fun <T> dispatch(data: T) {
        // Only core data initialization results are handled; anything else is ignored.
        when (data) {
            is GamebaseCoreDataInitializeResult -> {
                onGamebaseCoreDataInitialize(data)
            }
        }
    }

    /* Dispatcher methods end */

    /* Event ObserverListener methods begin */

    override fun onObserverData(observerData: ObserverData) {
        // Only heartbeat data is examined, and within it only the invalid and banned member codes
        // produce a report.
        if (observerData.type == "heartbeat") {
            // Invalid member
            if (observerData.code == GamebaseError.INVALID_MEMBER) {
                reportObserverInvalidMember(observerData)
            } else if (observerData.code == GamebaseError.BANNED_MEMBER) {
                reportObserverBannedMember(observerData)
            }
        }
    }

    /* Event ObserverListener methods end */

    /* Event ServerPushListener methods begin */

    override fun onServerPush(serverPushData: ServerPushData) {
        // Push types other than the two kickout types are ignored.
        when (serverPushData.type) {
            "appKickout" -> reportServerPushAppKickout(serverPushData)
            "transferKickout" -> reportServerPushTransferKickout(serverPushData)
        }
    }

    /* Event ServerPushListener methods end */

    /* Analytics LevelUpListener methods begin */

    override fun onLevelUp(userLevel: Int?, levelUpData: LevelUpData?, error: GamebaseException?) {
        reportLevelUp(userLevel, levelUpData, error)
    }

    /* Analytics LevelUpListener methods end */

    /* Analytics SetGameUserDataListener methods begin */

    override fun onSetGameUserData(
            userLevel: Int?,
            gameUserData: GameUserData?,
            error: GamebaseException?
    ) {
        reportSetGameUserData(userLevel, gameUserData, error)
    }

    /* Analytics SetGameUserDataListener methods end */

    /* Analytics ResetUserLevelListener methods begin */

    override fun resetUserLevel(additionalMessage: String?) {
        resetUserLevelLog(additionalMessage)
    }

    /* Analytics ResetUserLevelListener methods end */

    /* Analytics PurchaseCompleteListener methods begin */

    override fun onPurchaseComplete(userLevel: Int?, paymentSeq: String?, error: GamebaseException?) {
        reportPurchaseComplete(userLevel, paymentSeq, error)
    }

    /* Analytics PurchaseCompleteListener methods end */

    /* Purchase PurchaseEventListener methods begin */

    override fun onPurchase(
            iapAppKey: String?,
            storeCode: String?,
            itemSeq: Long?,
            gamebaseProductId: String?,
            purchasePayload: String?,
            purchasableReceipt: PurchasableReceipt?,
            userLevel: Int?,
            exception: GamebaseException?
    ) {
        reportPurchase(
                iapAppKey,
                itemSeq,
                gamebaseProductId,
                purchasePayload,
                purchasableReceipt,
                userLevel,
                exception
        )
    }

    /* Purchase PurchaseEventListener methods end */

    /* Purchase PurchaseReceiptsListener methods begin */

    override fun onPurchaseReceipts(
            iapAppKey: String,
            purchaseInfo: PurchaseInfo?,
            purchasableReceipts: List<PurchasableReceipt>?,
            error: GamebaseException?
    ) {
        // The field map is filled before the result is checked, so a failure report also carries
        // any purchase info and receipts.
        val fields = createFieldMap("GBTCIapAppKey" to iapAppKey)

        if (purchaseInfo != null) {
            // Map.toMap(destination) copies the entries into fields, which is how this entry
            // reaches the report.
            createFieldMap("GBPurchasableReceipt" to purchaseInfo).toMap(fields)
        }

        // An empty receipt list is treated like a missing one and adds no field.
        if (purchasableReceipts != null && purchasableReceipts.isNotEmpty()) {
            createFieldMap("GBPurchasableReceipts" to purchasableReceipts).toMap(fields)
        }

        // Failures are reported under a BackoffRule guard and never fall through to the INFO
        // report below.
        if (ErrorPredicates.isFailure(error)) {
            ignoreDuplicatedCommand("onItemListOfNotConsumed", BackoffRule()) {
                reportPurchaseException(
                        error,
                        this,
                        fields,
                        "CONSUMABLE_LIST"
                )
            }
            return
        }

        // A successful result clears the failure key, so the next failure is reported without the
        // earlier back-off state.
        clearDuplicatedCommand("onItemListOfNotConsumed")

        // A success with neither purchase info nor receipts has nothing to report.
        if (purchaseInfo == null && (purchasableReceipts == null || purchasableReceipts.isEmpty())) {
            return
        }

        // Example: a success with two unconsumed receipts sends one INFO report holding the app
        // key and the receipt list.
        reportPurchaseLog(
                LogLevel.INFO,
                this,
                fields,
                "CONSUMABLE_LIST_NOT_EMPTY"
        )
    }

    /* Purchase PurchaseReceiptsListener methods end */

    /* Purchase OnJsonResultListener methods begin */

    override fun onJsonResult(
            iapAppKey: String,
            purchaseInitSettings: JSONObject?,
            exception: GamebaseException?
    ) {
        // The same key is cleared on success and used as the guard key on failure.
        val errorKey = "reportItemListPurchasableFailed"
        if (ErrorPredicates.isSuccess(exception)) {
            clearDuplicatedCommand(errorKey)
            return
        }

        // Failures go through a BackoffRule guard before reportItemList is called.
        ignoreDuplicatedCommand(errorKey, BackoffRule()) {
            reportItemList(iapAppKey, purchaseInitSettings, exception)
        }
    }

    /* Purchase OnJsonResultListener methods end */

    /* Push PushInitListener methods begin */

    override fun onInitCompleted(
            initSettings: GamebaseToastPushInitSettings,
            pushConfiguration: PushConfiguration,
            notificationOptions: GamebaseNotificationOptions?,
            error: GamebaseException?
    ) {
        reportRegisterToken(
                initSettings,
                pushConfiguration,
                notificationOptions,
                error
        )
    }

    /* Push PushInitListener methods end */

    /* WebSocket2 WebSocketEventListener methods begin */

    override fun onTermsUpdateFailed(
            termsSeq: Int,
            termsVersion: String,
            updateTermsPayload: JSONObject?,
            gbException: GamebaseException?
    ) {
        reportUpdateTermsRetry(termsSeq, termsVersion, updateTermsPayload, gbException)
    }

    /* WebSocket2 WebSocketEventListener methods end */

    /* LaunchingService LaunchingStatusListener methods begin */

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // Keeps appTypeCode in step with the latest launching info.
        setAppTypeCode(launchingInfo.getAppTypeCode())
    }

    /* LaunchingService LaunchingStatusListener methods end */

    /* Domain DomainConnectionListener methods begin */

    override fun onAllDomainConnectFail(exception: GamebaseException, errorCount: Int) {
        // errorCount is not part of the report; only the exception is.
        Logger.v(TAG, "onAllDomainConnectFail")
        reportDomainConnectionFailure(exception)
    }

    override fun onFallbackDomainConnectSuccess(
            domainInfo: DomainInfo?,
            retryCount: Int
    ) {
        Logger.v(TAG, "onFallbackDomainConnectSuccess")
        val domain = domainInfo?.domain
        // A missing domain is reported as an empty string.
        reportDomainChange(domain ?: "", retryCount)
    }

    override fun onMainDomainRetrySuccess(
            domainInfo: DomainInfo?,
            retryCount: Int
    ) {
        Logger.v(TAG, "onMainDomainRetrySuccess")
        val domain = domainInfo?.domain
        reportMainDomainRetry(domain ?: "", retryCount)
    }

    /* Domain DomainConnectionListener methods end */

    /* WebSocket2 WebSocketEventListener methods begin */

    // The gateway client reports reconnection through these: every URL failed, a fallback URL was
    // reached, or the main URL was reached again after retries.
    override fun onError(e: GamebaseException, statusCode: Int) {
        // The status code is passed in the error count position, which
        // reportDomainConnectionFailure does not use.
        onAllDomainConnectFail(e, statusCode)
    }

    override fun onOpened(session: AuthSession?, statusCode: Int) {
        // The session URL becomes the reported domain, and the status code is reported as the
        // retry count.
        onFallbackDomainConnectSuccess(session?.let { DomainInfo(it.url) }, statusCode)
    }

    override fun onClosed(session: AuthSession?, statusCode: Int) {
        // A closed session is recorded as MAIN_DOMAIN_RETRY with its URL and the status code as
        // the retry count.
        onMainDomainRetrySuccess(session?.let { DomainInfo(it.url) }, statusCode)
    }

    /* WebSocket2 WebSocketEventListener methods end */

    /**
     * InternalReport의 초기화 상태
     */
    private enum class InitStatus {
        /**
         * Initial value, replaced in the constructor; post() drops its block if it ever sees this
         * state.
         */
        NOT_INITIALIZED,
        /**
         * Set while the background thread loads the configuration; the only state in which
         * report() and post() wait.
         */
        ASYNC_INITIALIZING,
        /**
         * Set once the thread finishes, whether or not a configuration and logger were created.
         */
        INITIALIZED
    }
}

/**
 * 초기화 실패 리포트의 중복을 막기 위한 preference key
 */
private const val INIT_FAILED_MAYBE_TERMINATED_SERVICE = "init_failed_maybe_terminated_service"

/**
 * 내부 리포트 설정을 저장하는 preference key
 */
private const val INTERNAL_REPORT_CONFIGURATION = "internal_report_configuration"

/**
 * report에서 초기화를 기다리는 최대 시간
 */
private const val INIT_DELAY_TIME = 5000L

/**
 * report에서 초기화 상태를 체크하는 간격
 */
private const val DELAYED_LOG_DURATION_TIME = 200L

/**
 * post에서 비동기 초기화 상태를 체크하는 주기
 */
private const val INIT_STATUS_CHECK_INTERVAL_MS = 150L

/**
 * post에서 비동기 초기화 상태를 기다리는 최대 시간
 */
private const val ASYNC_INIT_TIMEOUT_MS = 2000L

/**
 * 로그 태그
 */
private const val TAG = "GamebaseInternalReport"
