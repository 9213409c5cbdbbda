/*
 * Builds the field maps for internal diagnostic reports and hands them, with a log level, category
 * and stability code, to GamebaseInternalReport.report. Each public entry point picks a level and
 * a curried stability-code function, then funnels into buildReport. buildReport merges fixed
 * device fields, per-report common fields, caller attributes, the sub-category, exception fields,
 * the report version and the project type code. Fixed fields are computed once and copy appFields
 * at that moment, so putAppInfo has to run before the first report for the game ID and name to
 * appear. Values pass through createFieldMap, which drops nulls and stores structured values as
 * text under "txt"-prefixed keys.
 */
@file:JvmName("GamebaseInternalReportKt")
@file:JvmMultifileClass

package com.pridalio.android.gamebase

import android.content.Context
import app.logger.LogLevel
import app.util.maskIfSensitive
import com.pridalio.android.gamebase.ErrorPredicates.isLoginError
import com.pridalio.android.gamebase.ErrorPredicates.isPaymentError
import com.pridalio.android.gamebase.ErrorPredicates.isSuccess
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.internalreport.ignoreDuplicatedCommand
import report.schedule.DailyBackoffRule
import java.util.HashMap
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shared mutable state written by putAppInfo. It is read only when fixedFieldsLazy is first
 * evaluated, so later writes never reach the fixed fields.
 */
private val appFields: HashMap<String, String> = HashMap()

/**
 * Evaluated on the first getFixedFields call and cached for the life of the process. App fields
 * are merged last, so a matching key in appFields would replace a device field.
 */
private val fixedFieldsLazy: Lazy<HashMap<String, String>> = lazy {
    createFieldMap(
        "GBPlatform" to GamebaseSystemInfo.getInstance().osCode.uppercase(Locale.ROOT),
        "GBDeviceModel" to GamebaseSystemInfo.getInstance().deviceModel.toString(),
        "GBNativeSDKVersion" to GamebaseSystemInfo.getInstance().sdkVersion,
        "GBCountryCodeUSIM" to GamebaseSystemInfo.getInstance().countryCodeOfUSIM
    ).apply { putAll(getAppFields()) }
}

/**
 * Gives no fields when isSuccess accepts the exception. The non-null assertion below assumes every
 * exception that isSuccess rejects is non-null.
 */
private val gbExceptionFieldsFunc: (GamebaseException?) -> Map<String, Any?> = { exception: GamebaseException? ->
    if (isSuccess(exception)) {
        HashMap<String, Any?>()
    } else {
        exception!!.run {
            // The exception itself is a GamebaseException, so createFieldMap stores its text under
            // "txtGBException". A null code, domain or ID is dropped.
            createFieldMap(
                "GBException" to this,
                "GBErrorCode" to code,
                "GBErrorDomain" to domain,
                "GBExceptionID" to exceptionId
            ).apply {
                // A cause with no message still yields the text "null". A cause that is not a
                // GamebaseException gets the detail code "-1".
                cause?.let { cause ->
                    putAll(createFieldMap("GBDetailErrorMessage" to cause.message.toString()))
                    // putAll into this same map means a key produced twice keeps the later value.
                    putAll(
                        when (cause) {
                            is GamebaseException -> createFieldMap("GBDetailErrorCode" to cause.code.toString())
                            else -> createFieldMap("GBDetailErrorCode" to "-1")
                        }
                    )
                }
                // Both flags may be set on one exception if both predicates accept it.
                if (isLoginError(exception)) putAll(createFieldMap("GBIsUserCanceled" to "Y"))
                if (isPaymentError(exception)) putAll(createFieldMap("GBIsExternalLibraryError" to "Y"))
            }
        }
    }
}

/**
 * Success is tested first, so an exception that both predicates accept gives "SUCCESS".
 */
private val stabilityCodeSuffixFunc: (GamebaseException?) -> String = { exception: GamebaseException? ->
    when {
        isSuccess(exception) -> "SUCCESS"
        isLoginError(exception) -> "CANCELED"
        else -> "FAILED"
    }
}

/**
 * Curried as key, then category. The suffix is joined with no separator, so key "Init", category
 * "Launching" and suffix "SUCCESS" give "Init_LaunchingSUCCESS". A null key gives
 * "LaunchingSUCCESS". The suffix is always the one stabilityCodeSuffixFunc gives for a null
 * exception.
 */
private val standardStabilityCodeFunc: (String?) -> ((String?) -> String) = { codeKey ->
    { category ->
        codeKey?.let { key ->
            key + "_" + category + stabilityCodeSuffixFunc(null)
        } ?: (category + stabilityCodeSuffixFunc(null))
    }
}

/**
 * Same shape as standardStabilityCodeFunc, except the suffix comes from the exception. For
 * example, key "Login", category "Auth" and a failing exception give "Login_AuthFAILED".
 */
private val stabilityCodeWithExceptionFunc: (GamebaseException?) -> ((String?) -> ((String?) -> String)) =
    { exception ->
        { codeKey ->
            { category ->
                codeKey?.let { key ->
                    key + "_" + category + stabilityCodeSuffixFunc(exception)
                } ?: (category + stabilityCodeSuffixFunc(exception))
            }
        }
    }

/**
 * Builds codes exactly as standardStabilityCodeFunc does. reportPurchaseLog uses it with a null
 * exception.
 */
private val purchaseStabilityCodeFunc: (String?) -> ((String?) -> String) = { codeKey ->
    { category ->
        codeKey?.let { key ->
            key + "_" + category + stabilityCodeSuffixFunc(null)
        } ?: (category + stabilityCodeSuffixFunc(null))
    }
}

/**
 * Uses the no-exception suffix when isSuccess accepts the exception; otherwise it uses the
 * exception's own suffix.
 */
private val purchaseStabilityCodeWithExceptionFunc: (GamebaseException?) -> ((String?) -> ((String?) -> String)) =
    { exception ->
        { codeKey ->
            { category ->
                val suffix = if (isSuccess(exception)) {
                    stabilityCodeSuffixFunc(null)
                } else {
                    stabilityCodeSuffixFunc(exception)
                }
                codeKey?.let { key ->
                    key + "_" + category + suffix
                } ?: (category + suffix)
            }
        }
    }

/**
 * Successes and exceptions accepted by isLoginError are logged at INFO. Every other exception is
 * logged at ERROR.
 */
private val logLevelFunc: (GamebaseException?) -> LogLevel = { exception ->
    if (isSuccess(exception) || isLoginError(exception)) {
        LogLevel.INFO
    } else {
        LogLevel.ERROR
    }
}

/**
 * Returns GamebaseCore's existing report if there is one. Otherwise it tries to build one from the
 * given or stored context. Only as a last resort does it initialise GamebaseSystemInfo with the
 * caller's context. It returns null when no context can be found. The report built here is
 * returned but not stored in GamebaseCore by this function.
 */
internal fun getOrCreateReport(context: Context? = null): GamebaseInternalReport? {
    return GamebaseCore.getInstance().internalReport ?: run {
        if (GamebaseSystemInfo.getInstance().applicationContext != null) {
            // Non-local return: a report built from the context or GamebaseCore's appContext ends
            // the lookup before any system-info initialisation.
            createReport(context)?.let { return it }
        }
        // Reached only when the first attempt gave nothing. Without a caller context the whole
        // call yields null.
        context?.let {
            GamebaseSystemInfo.getInstance().initialize(it, GamebaseLanguage())
            createReport(it)
        }
    }
}

/**
 * The caller chooses the level, while the stability-code suffix still follows the exception. The
 * result map from report is discarded.
 */
internal fun reportExceptionLog(
    exception: GamebaseException?,
    logLevel: LogLevel,
    report: GamebaseInternalReport,
    customAttributes: Map<String, Any?>,
    category: String,
    subCategory: String?,
    purposeAndCondition: String?
) {
    buildReport(
        exception,
        logLevel,
        stabilityCodeWithExceptionFunc(exception),
        report,
        customAttributes,
        category,
        subCategory,
        purposeAndCondition
    )
}

/**
 * Exposes the same function that buildReport uses, so callers build identical exception fields.
 */
internal val errorFieldsMapper: (GamebaseException?) -> Map<String, Any?>
    get() = gbExceptionFieldsFunc

/**
 * createFieldMap already yields strings, so mapValues only narrows the type. A success gives an
 * empty map.
 */
internal fun exceptionFields(exception: GamebaseException?): Map<String, String> =
    gbExceptionFieldsFunc(exception).mapValues { it.value.toString() }

/**
 * A report without an exception, at the level the caller gives.
 */
internal fun reportLog(
    logLevel: LogLevel,
    report: GamebaseInternalReport,
    customAttributes: Map<String, Any?>,
    category: String,
    subCategory: String?,
    purposeAndCondition: String?
): Map<String, Any> =
    buildStandardReport(logLevel, report, customAttributes, category, subCategory, purposeAndCondition)

/**
 * The result of an API call: the level and the stability code suffix follow the exception.
 */
internal fun reportApiResult(
    exception: GamebaseException?,
    report: GamebaseInternalReport,
    customAttributes: Map<String, Any?>,
    category: String,
    subCategory: String?,
    purposeAndCondition: String?
): Map<String, Any> =
    buildAuthReport(exception, report, customAttributes, category, subCategory, purposeAndCondition)

/**
 * An exception report at the given level; exceptionFieldsFunc gives the exception's fields.
 */
internal fun reportException(
    exception: GamebaseException?,
    logLevel: LogLevel,
    exceptionFieldsFunc: (GamebaseException?) -> Map<String, Any?>,
    report: GamebaseInternalReport,
    customAttributes: Map<String, Any?>,
    category: String,
    subCategory: String?,
    purposeAndCondition: String?
): Map<String, Any> =
    buildReport(
        exception,
        logLevel,
        stabilityCodeWithExceptionFunc(exception),
        report,
        customAttributes + exceptionFieldsFunc(exception),
        category,
        subCategory,
        purposeAndCondition
    )

/**
 * Fixed to category "Purchase" with no sub-category and no exception. The stability code is
 * therefore "<key>_Purchase" plus the no-exception suffix, or "Purchase" plus that suffix when the
 * key is null.
 */
internal fun reportPurchaseLog(
    logLevel: LogLevel,
    report: GamebaseInternalReport,
    customAttributes: Map<String, Any?>,
    purposeAndCondition: String?
) {
    buildReport(
        null,
        logLevel,
        purchaseStabilityCodeFunc,
        report,
        customAttributes,
        "Purchase",
        null,
        purposeAndCondition
    )
}

/**
 * The level comes from logLevelFunc. For example, a failing payment exception is reported at ERROR
 * with a suffix such as "Purchase...FAILED".
 */
internal fun reportPurchaseException(
    exception: GamebaseException?,
    report: GamebaseInternalReport,
    customAttributes: Map<String, Any?>,
    purposeAndCondition: String?
) {
    buildReport(
        exception,
        logLevelFunc(exception),
        purchaseStabilityCodeWithExceptionFunc(exception),
        report,
        customAttributes,
        "Purchase",
        null,
        purposeAndCondition
    )
}

/**
 * Called without a context, so it reports only through an existing report or one built from
 * GamebaseCore's appContext. Otherwise it does nothing.
 */
internal fun reportErrorWithException(category: String?, message: String? = null, cause: GamebaseException? = null) {
    getOrCreateReport()?.reportPreferencesEncryptionError(category, message, cause)
}

/**
 * Returns null, not Unit, when no report could be obtained.
 */
internal fun reportEvent(
    category: String?,
    message: String?,
    cause: GamebaseException? = null,
    extra: JSONObject? = null
): Unit? = getOrCreateReport()?.reportWrongUsage(category, message, cause, extra)

internal fun reportErrorLog(errorLog: String) {
    getOrCreateReport()?.reportPreferencesEncryptionForceDeleted(errorLog)
}

/**
 * Must run before the first report is built, because fixedFieldsLazy copies appFields only once.
 */
internal fun putAppInfo(context: Context) {
    val packageName = context.applicationInfo.packageName
    if (packageName != null) {
        appFields["GBGameID"] = packageName
    }
    // getString throws when labelRes does not name a string resource, for example when it is 0. In
    // that case GBGameName stays unset.
    try {
        appFields["GBGameName"] = context.resources.getString(context.applicationInfo.labelRes)
    } catch (e: Exception) {
        // Without a readable app label the game name is left out.
    }
}

/**
 * Builds the Auth environment fields from masked credentials, then reports through buildAuthReport
 * with category "Auth". The stability code key is purpose, not purposeAndCondition. For example,
 * purpose "Login" gives "Login_Auth" plus the suffix.
 */
internal fun reportAuthCredentials(
    exception: GamebaseException?,
    credentials: Map<String, Any?>?,
    purposeAndCondition: String,
    report: GamebaseInternalReport,
    subCategory: String?,
    purpose: String?
) {
    // A map without "provider_name" yields the text "null". A null map yields an empty name.
    val providerName = if (credentials != null) credentials["provider_name"].toString() else ""
    // Every credential value, including forced-mapping values, goes through maskIfSensitive with
    // these keys before anything is logged or reported.
    val maskedCredentialKeys = getMaskedCredentialKeys()
    val maskedCredentials = credentials.orEmpty()
        .mapValues { (key, value) ->
            maskIfSensitive(key, value, maskedCredentialKeys)
                .apply { Logger.d("GamebaseInternalReport", "masked credential => $key : $this") }
        }
    // purposeAndCondition itself becomes the field name, and the provider name is its value.
    HashMap<String, Any?>().also { envMap ->
        envMap.putAll(createFieldMap(purposeAndCondition to providerName))

        // Forced mapping values are reported as separate fields, not as part of the credential.
        val updatedCredential = maskedCredentials.toMutableMap()
        // Moves the forced-mapping values out of the credential map before it is serialised. A
        // null value is dropped by createFieldMap.
        if (updatedCredential.containsKey("GBForcingMappingKey")) {
            envMap.putAll(createFieldMap("GBForcingMappingKey" to updatedCredential["GBForcingMappingKey"]))
            updatedCredential.remove("GBForcingMappingKey")
        }
        if (updatedCredential.containsKey("GBForcingMappingTicket")) {
            envMap.putAll(createFieldMap("GBForcingMappingTicket" to updatedCredential["GBForcingMappingTicket"]))
            updatedCredential.remove("GBForcingMappingTicket")
        }
        // A Map value is written by createFieldMap as JSON text under "txtGBCredential".
        envMap.putAll(createFieldMap("GBCredential" to updatedCredential))

        // Read after the forced-mapping keys are removed. thirdIdPCode stays inside the credential
        // and is also copied out as its own field.
        updatedCredential["thirdIdPCode"]?.let {
            envMap.putAll(createFieldMap("GBLoginThirdIDPCode" to it.toString()))
        }
    }.also { envMap ->
        buildAuthReport(
            exception,
            report,
            envMap,
            "Auth",
            subCategory,
            purpose
        )
    }
}

/**
 * Puts provider_name first, so a "provider_name" entry in credentials overrides the providerName
 * argument. Non-structured values become text, and null becomes "null".
 */
internal fun reportAuthWithProvider(
    exception: GamebaseException?,
    providerName: String,
    credentials: Map<String, Any?>?,
    purposeAndCondition: String,
    report: GamebaseInternalReport,
    subCategory: String?,
    purpose: String?
) {
    HashMap<String, Any?>().also {
        it.putAll(createFieldMap("provider_name" to providerName))
        credentials?.let { cred ->
            it.putAll(cred.mapValues { item -> item.value.run { if (isStructuredValue(this)) item.value else toString() } })
        }
    }.run {
        // The rebuilt map is never null, so reportAuthCredentials always gets a provider name from
        // it.
        reportAuthCredentials(exception, this, purposeAndCondition, report, subCategory, purpose)
    }
}

/**
 * The command key includes funcName, so each function's mismatch is throttled separately under the
 * daily backoff rule.
 */
internal fun reportVersionMismatch(funcName: String, errorLog: String) {
    ignoreDuplicatedCommand(
        "reportVersionMismatched.$funcName",
        DailyBackoffRule(),
        { reportEvent(category = funcName, message = errorLog) }
    )
}

/**
 * Fixed to category "Auth" and sub-category "TransferAccount". The level and suffix follow the
 * exception.
 */
internal fun reportTransferAccount(
    exception: GamebaseException?,
    report: GamebaseInternalReport,
    customAttributes: Map<String, Any?>,
    purposeAndCondition: String?
) {
    buildAuthReport(
        exception,
        report,
        customAttributes,
        "Auth",
        "TransferAccount",
        purposeAndCondition
    )
}

/**
 * JSONArray and Collection are not in this set, unlike in createFieldMap, so
 * reportAuthWithProvider turns them into plain text.
 */
private fun isStructuredValue(value: Any?): Boolean =
    value is ValueObject ||
        value is JSONObject ||
        value is GamebaseException ||
        value is Map<*, *>

/**
 * Falls back to GamebaseCore's appContext and yields null if both contexts are null.
 */
private fun createReport(context: Context?): GamebaseInternalReport? {
    return (context ?: GamebaseCore.getInstance().appContext)?.run {
        GamebaseInternalReport(this, null, GamebaseSystemInfo.getInstance().zoneType, null)
    }
}

/**
 * The order of the sums sets precedence, since the later map wins on a shared key. Caller
 * attributes override fixed and common fields, while sub-category, exception, version and project
 * type fields override the caller's.
 */
private fun buildReport(
    exception: GamebaseException?,
    logLevel: LogLevel,
    stabilityCodeFunc: (String?) -> ((String?) -> String),
    report: GamebaseInternalReport,
    customAttributes: Map<String, Any?>,
    category: String,
    subCategory: String?,
    purposeAndCondition: String?
): Map<String, Any> {
    // The curried function takes the key first and the category second. Example: key "Login" with
    // category "Auth".
    val stabilityCode = stabilityCodeFunc(purposeAndCondition)(category)
    val subCategoryMap = subCategory?.let {
        createFieldMap("GBSubCategory1" to it)
    } ?: HashMap()
    val versionMap = createFieldMap("GBInternalReportVersion" to report.getAppKeyVersion())
    // With no project type code the field is simply absent.
    val projectTypeCodeMap = report.appTypeCode?.let {
        createFieldMap("GBProjectTypeCode" to it)
    } ?: HashMap()
    return report.report(
        logLevel,
        category,
        stabilityCode,
        getFixedFields() + getCommonFields(stabilityCode) + customAttributes + subCategoryMap +
            gbExceptionFieldsFunc(exception) + versionMap + projectTypeCodeMap
    )
}

/**
 * The first call here fixes the device fields and app fields for all later reports.
 */
private fun getFixedFields(): HashMap<String, String> {
    return fixedFieldsLazy.value
}

/**
 * The credential keys whose values are passed through maskIfSensitive.
 */
private fun getMaskedCredentialKeys(): Set<String> {
    return setOf(
        "access_token",
        "gamebase_access_token",
        "access_token_secret",
        "authorization_code",
        "code_verifier"
    )
}

private fun getAppFields(): HashMap<String, String> {
    return appFields
}

// Drops null values; structured values are stored as text under a "txt"-prefixed key.
internal fun createFieldMap(vararg fields: Pair<String, Any?>): HashMap<String, String> {
    // Null values are removed before mapping. mapOf keeps the last pair when keys repeat. For
    // example, ("a" to listOf(1, 2)) becomes "txta" = "[1, 2]", ("b" to a Map) becomes "txtb" with
    // JsonUtil's JSON text, and ("c" to null) is omitted.
    return HashMap<String, String>()
        .apply {
            putAll(
                mapOf(
                    *fields.filter { it.second != null }.map { pair ->
                        when {
                            // This test runs before the Map branch, so a value that is both a
                            // ValueObject and a Map uses toString.
                            pair.second.run {
                                this is ValueObject ||
                                    this is JSONObject ||
                                    this is JSONArray ||
                                    this is GamebaseException ||
                                    this is Collection<*>
                            } ->
                                "txt" + pair.first to pair.second.toString()
                            pair.second is Map<*, *> ->
                                "txt" + pair.first to JsonUtil.toJSONString(pair.second)
                            else -> pair.first to pair.second.toString()
                        }
                    }.toTypedArray()
                )
            )
        }
}

/**
 * Derives both the level and the suffix from the exception, then delegates to buildReport.
 */
private fun buildAuthReport(
    exception: GamebaseException?,
    report: GamebaseInternalReport,
    customAttributes: Map<String, Any?>,
    category: String,
    subCategory: String?,
    purposeAndCondition: String?
): Map<String, Any> {
    return buildReport(
        exception,
        logLevelFunc(exception),
        stabilityCodeWithExceptionFunc(exception),
        report,
        customAttributes,
        category,
        subCategory,
        purposeAndCondition
    )
}

/**
 * Preference read failures become null and are then written as the text "null", so these fields
 * are always present.
 */
@Suppress("TooGenericExceptionCaught")
private fun getCommonFields(stabilityCode: String): HashMap<String, String> {
    val lastLoggedInUserID = try {
        PreferencesUtil.getString("auth_last_logged_in_user_id", null)
    } catch (e: Exception) {
        null
    }
    val lastLoggedInIDP = try {
        PreferencesUtil.getString("auth_last_logged_in_idp", null)
    } catch (e: Exception) {
        null
    }
    // Before initialisation the last stored zone type is used. A read failure or a null value
    // falls back to "real", which is uppercased to "REAL".
    val localLaunchingZoneType: String = if (GamebaseCore.getInstance().isInitialized) {
        GamebaseSystemInfo.getInstance().zoneType
    } else {
        try {
            PreferencesUtil.getString("init_last_user_zone_type", "real")
        } catch (e: Exception) {
            null
        } ?: "real"
    }

    // Being a JSONArray, the capabilities are stored under "txtGBNetworkCapabilities".
    val networkCapabilities = JSONArray(GamebaseSystemInfo.getInstance().networkCapabilities)
    return createFieldMap(
        "GBStabilityCode" to stabilityCode,
        "GBProjectAppID" to GamebaseSystemInfo.getInstance().appId,
        "GBAppClientVersion" to GamebaseSystemInfo.getInstance().appVersion.toString(),
        "GBServerAPIVersion" to GamebaseSystemInfo.getInstance().serverApiVersion,
        "GBLaunchingZone" to localLaunchingZoneType.uppercase(Locale.ROOT),
        "GBGameEngine" to GamebaseSystemInfo.getInstance().gameEngine.toString(),
        "GBGuestUUID" to GamebaseSystemInfo.getInstance().guestUUID,
        "GBDeviceKey" to GamebaseSystemInfo.getInstance().deviceKey,
        "GBDeviceLanguageCode" to GamebaseSystemInfo.getInstance().deviceLanguageCode.toString(),
        "GBDisplayLanguageCode" to GamebaseSystemInfo.getInstance().displayLanguageCode,
        "GBCountryCodeDevice" to GamebaseSystemInfo.getInstance().countryCodeOfDevice,
        "GBStoreCode" to GamebaseSystemInfo.getInstance().storeCode.toString(),
        "GBNetworkType" to GamebaseSystemInfo.getInstance().networkName.toString()
            .uppercase(Locale.ROOT),
        "GBCarrier" to GamebaseSystemInfo.getInstance().carrierName.toString(),
        "GBLastLoggedInUserID" to lastLoggedInUserID.toString(),
        "GBLastLoggedInIDP" to lastLoggedInIDP.toString(),
        "GBNetworkCapabilities" to networkCapabilities
    )
}

/**
 * Reports with no exception. The level comes from the caller, and the suffix is the no-exception
 * one.
 */
private fun buildStandardReport(
    logLevel: LogLevel,
    report: GamebaseInternalReport,
    customAttributes: Map<String, Any?>,
    category: String,
    subCategory: String?,
    purposeAndCondition: String?
): Map<String, Any> {
    return buildReport(
        null,
        logLevel,
        standardStabilityCodeFunc,
        report,
        customAttributes,
        category,
        subCategory,
        purposeAndCondition
    )
}
