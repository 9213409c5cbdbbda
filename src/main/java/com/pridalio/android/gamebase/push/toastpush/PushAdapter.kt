/*
 * Wraps the ToastPushClient SDK behind the GamebaseToastPushable interface so Gamebase can query,
 * register and unregister push tokens and manage notification options. initialize() must run
 * first: it stores a ToastConfig builder for the chosen zone, looks up a type-specific Pushable
 * adapter and checks its version against the SDK. Every later call rebuilds the config from that
 * builder and re-initializes ToastPushClient before its own request. SDK results are turned into
 * GamebaseException values and handed to the caller's callback instead of being thrown.
 */
package com.pridalio.android.gamebase.push.toastpush

import core.NotificationSettings
import core.ToastConfig
import core.ToastPushClient
import core.ToastPushResult
import app.notification.NotificationOptions
import app.notification.PushNotifications
import app.push.toCynoVioOptions
import app.push.toGamebaseNotificationOptions
import app.push.toGamebasePushTokenInfo
import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.annotation.Keep
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.ReleasePhase
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.Pushable
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.reportErrorWithException
import com.pridalio.android.gamebase.reportVersionMismatch
import com.pridalio.android.gamebase.resource.TextUtils2
import config.ClientConfig
import java.lang.ref.WeakReference
import java.util.Locale

@Keep
class PushAdapter(private val mPushType: String) : GamebaseToastPushable {

    /**
     * Null until initialize() runs, so any call before it gets the "configuration is null" error.
     * registerToken() also writes the display language into it, and that value stays in every
     * later build.
     */
    private var toastConfigBuilder: ToastConfig.ToastConfigBuilder? = null
    /**
     * Held weakly, so the adapter can be cleared. registerToken() then just skips the extra
     * validation detail.
     */
    private var pushable: WeakReference<Pushable> = WeakReference(null)

    /**
     * Returns an error instead of throwing, so each caller can send it to its callback and return
     * early. A null result means ToastPushClient.initialize was called.
     */
    private fun initializeToastPush(
        pushType: String?,
        configuration: ToastConfig?
    ): GamebaseException? {
        Logger.v(TAG, "ToastPush.initialize($pushType, $configuration)")
        if (pushType == null) {
            return GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                5999,
                "pushType is null"
            )
        }

        if (configuration == null) {
            return GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                5999,
                "configuration is null"
            )
        }

        ToastPushClient.initialize(pushType, configuration)
        return null
    }

    // Appends the other throwable as the cause at the end of this throwable's cause chain.
    private fun Throwable.merge(other: Throwable?): Throwable {
        if (other == null || other == this) {
            return this
        }

        // Walks to the last throwable in the chain, so `other` is added without replacing an
        // existing cause. The loop also stops if the chain points back to this throwable.
        var origin: Throwable = this
        while (origin.cause != null && origin.cause != this) {
            origin.cause?.let { origin = it }
        }

        origin.initCause(other)

        return this
    }

    @Suppress("SpellCheckingInspection")
    private fun ToastPushResult.toGamebaseException(): GamebaseException {
        val code = this.code

        // Codes not listed give an empty name. For example, code 104 with message "timeout" gives
        // "API_SERVER_ERROR(104) : timeout", and code 7 gives "(7) : timeout".
        val name = when (code) {
            0 -> "OK"
            100 -> "NOT_INITIALIZE"
            101 -> "PROVIDER_SDK_ERROR"
            102 -> "USER_ID_NOT_REGISTERED"
            103 -> "UNSUPPORTED_PUSH_TYPE"
            104 -> "API_SERVER_ERROR"
            105 -> "TOKEN_NOT_REGISTERED"
            else -> ""
        }

        val message = name + "(" + code + ") : " + this.message

        val throwable = cause

        // Both branches return a DOMAIN error with code 5101. The only difference is whether the
        // SDK's own cause is kept on the inner TOAST Push exception.
        val exception = when {
            throwable != null -> {
                val cause = GamebaseException(TOAST_PUSH_NAME, code, message, throwable)
                GamebaseError.newError(
                    DOMAIN,
                    5101,
                    cause
                )
            }

            else -> null
        }

        return exception ?: GamebaseError.newError(
            DOMAIN,
            5101,
            GamebaseException(TOAST_PUSH_NAME, code, message)
        )
    }

    override fun createNotificationChannel(context: Context) {
        // Only on API 33 and up, and only when no channel exists yet, so repeated calls do not
        // create the channel again.
        if (Build.VERSION.SDK_INT >= 33 && PushNotifications.getChannel(context) == null) {
            PushNotifications.createDefaultChannel(context)
        }
    }

    @Suppress("DefaultLocale")
    override fun getNotificationOptions(context: Context): GamebaseNotificationOptions {
        // Falls back to the library defaults when no options have been stored. Those are the
        // options registerToken() saves through setDefaultOptions.
        val options = PushNotifications.getDefaultOptions(context) ?: NotificationOptions.defaultOptions()
        val nhnOptions = options.toBuilder().build()
        return nhnOptions.toGamebaseNotificationOptions(context)
    }

    override fun initialize(
        activity: Activity,
        gamebasePushInitSettings: GamebaseToastPushInitSettings
    ): GamebaseException? {
        Logger.d(TAG, "initialize(${gamebasePushInitSettings.appKey})")

        // Maps the zone type to a client zone. Anything that is neither alpha nor beta goes to the
        // real zone.
        val zone = when {
            ReleasePhase.isAlpha(gamebasePushInitSettings.zoneType) -> ClientConfig.ALPHA
            ReleasePhase.isBeta(gamebasePushInitSettings.zoneType) -> ClientConfig.BETA
            else -> ClientConfig.REAL
        }

        toastConfigBuilder = ToastConfig.builder(
            activity,
            gamebasePushInitSettings.appKey
        ).setZone(zone)

        val gamebaseSdkVersion = Gamebase.getSDKVersion()

        // Any exception during lookup, validation or the version read is caught here. A missing
        // adapter class then skips these checks and only the adapter version check below runs.
        try {
            // The push type adapter is looked up by reflection as a Kotlin object (its INSTANCE field).
            val pushTypeLowerCase = gamebasePushInitSettings.pushType.lowercase(Locale.ROOT)
            val pushClassName = "Push" + TextUtils2.capitalizeFirst(pushTypeLowerCase)
            // For pushType "FCM" the package is "com.pridalio.android.gamebase.push.fcm" and the
            // class name is "Push" followed by capitalizeFirst("fcm").
            val className = "com.pridalio.android.gamebase.push.$pushTypeLowerCase." + pushClassName
            val field = Class.forName(className).getDeclaredField("INSTANCE")
            field.isAccessible = true
            // A Kotlin object's INSTANCE field is static, so get(null) reads the singleton without
            // an instance.
            pushable = WeakReference(field.get(null) as Pushable)
            pushable.get()?.also {
                // A validation failure is only reported. Unlike a version mismatch, it does not
                // stop initialization.
                it.validate(activity.applicationContext)?.let { exception ->
                    reportErrorWithException("Check Push Adapter Validate", exception.message, exception)
                }

                val gamebasePushAdapterVersion = it.adapterVersion
                // The type adapter's version must equal the SDK version, ignoring case. If not,
                // the method returns NOT_INITIALIZED before the adapter version check below.
                if (!gamebaseSdkVersion.equals(gamebasePushAdapterVersion, ignoreCase = true)) {
                    val message = "Gamebase.getSDKVersion($gamebaseSdkVersion) != " +
                            pushClassName + ".getAdapterVersion(" + gamebasePushAdapterVersion + ")"
                    val exception = GamebaseError.newErrorWithAppendMessage(
                        DOMAIN,
                        GamebaseError.NOT_INITIALIZED,
                        message
                    )
                    Logger.w(TAG, message)
                    reportVersionMismatch("Check Push Adapter Version(" + pushClassName + ")", message)

                    return exception
                }
            }
        } catch (e: Exception) {
        }

        // Checks this adapter's own version against the SDK version, whether or not the type
        // adapter was found.
        if (!gamebaseSdkVersion.equals(ADAPTER_VERSION, ignoreCase = true)) {
            val message = "Gamebase.getSDKVersion($gamebaseSdkVersion) != " +
                    TAG + "(" + ADAPTER_VERSION + ")"
            val exception = GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                GamebaseError.NOT_INITIALIZED,
                message
            )
            Logger.w(TAG, message)
            reportVersionMismatch("Check Push Adapter Version(" + TAG + ")", message)

            return exception
        }

        return null
    }

    override fun queryPush(activity: Activity, callback: (PushConfiguration?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "queryPush()")

        // The config is rebuilt and the client re-initialized on every call, so changes made to
        // the builder by registerToken() take effect here.
        val exception = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (exception != null) {
            Logger.w(TAG, "queryPush failed : $exception")
            callback(null, exception)
            return
        }

        Logger.v(TAG, "ToastPush.queryTokenInfo()")
        ToastPushClient.query(activity) { pushResult, pushStatus ->
            when {
                pushResult.isSuccess && pushStatus != null -> {
                    Logger.d(TAG, "queryTokenInfo.onQuery() is succeeded : $pushStatus")
                    // Only the notification, ad and night-ad agreements and the language are taken
                    // from the status. queryTokenInfo() converts the whole status instead.
                    callback(PushConfiguration
                        .newBuilder(pushStatus.notificationSettings.isNotificationAgreement, pushStatus.notificationSettings.isAdAgreement, pushStatus.notificationSettings.isNightAdAgreement)
                        .setDisplayLanguageCode(pushStatus.language)
                        .build(), null)
                }

                // A success result with a null status is still reported as failure code 5101, so
                // the callback never gets two nulls.
                pushResult.isSuccess -> {
                    val e = GamebaseError.newErrorWithAppendMessage(
                        DOMAIN,
                        5101,
                        "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!"
                    )
                    Logger.w(TAG, "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                    callback(null, e)
                }

                else -> {
                    val exception = pushResult.toGamebaseException()
                    Logger.w(TAG, "queryTokenInfo.onQuery() is failed : $exception")
                    callback(null, exception)
                }
            }
        }
    }

    override fun queryTokenInfo(
        activity: Activity,
        callback: (GamebasePushTokenInfo?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "queryTokenInfo()")

        // Same init-then-query flow as queryPush(). The two differ only in how a successful status
        // is converted.
        val exception = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (exception != null) {
            Logger.w(TAG, "queryTokenInfo failed : $exception")
            callback(null, exception)
            return
        }

        Logger.v(TAG, "ToastPush.queryTokenInfo()")
        ToastPushClient.query(activity) { pushResult, pushStatus ->
            when {
                pushResult.isSuccess && pushStatus != null -> {
                    Logger.d(TAG, "queryTokenInfo.onQuery() is succeeded : $pushStatus")
                    callback(pushStatus.toGamebasePushTokenInfo(), null)
                }

                pushResult.isSuccess -> {
                    val e = GamebaseError.newErrorWithAppendMessage(
                        DOMAIN,
                        5101,
                        "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!"
                    )
                    Logger.w(TAG, "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                    callback(null, e)
                }

                else -> {
                    val exception = pushResult.toGamebaseException()
                    Logger.w(TAG, "queryTokenInfo.onQuery() is failed : $exception")
                    callback(null, exception)
                }
            }
        }
    }

    override fun registerToken(
        activity: Activity,
        pushConfiguration: PushConfiguration,
        options: GamebaseNotificationOptions?,
        callback: (GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "registerToken($pushConfiguration)")

        // A null or empty language in the configuration falls back to the Gamebase display
        // language.
        var displayLanguageCode =
            if (pushConfiguration.displayLanguageCode.isNullOrEmpty()) Gamebase.getDisplayLanguageCode()
            else pushConfiguration.displayLanguageCode

        // This must come before the build below so the language reaches the SDK configuration. It
        // also stays on the builder for later calls.
        toastConfigBuilder?.setDisplayLanguageCode(displayLanguageCode)

        var exception = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (exception != null) {
            Logger.w(TAG, "registerToken failed : $exception")
            callback(exception)
            return
        }

        // When options are given, they are saved to preferences as their string form and also set
        // as the default notification options. getNotificationOptions() reads those defaults back.
        options?.let {
            PreferencesUtil.putString("gamebase.push.notification.options", it.toString())
            val ctx = activity.applicationContext
            PushNotifications.setDefaultOptions(ctx, it.toCynoVioOptions(ctx))
        }

        val pushEnabled = pushConfiguration.pushEnabled
        val adAgreement = pushConfiguration.adAgreement
        val adAgreementNight = pushConfiguration.adAgreementNight

        Logger.v(TAG, "CynoVioPush.registerToken($pushEnabled, $adAgreement, $adAgreementNight)")

        val settings = NotificationSettings
            .newBuilder(pushEnabled)
            .setAdAgreement(adAgreement)
            .setAdAgreementNight(adAgreementNight)
            .build()

        // runCatching only catches what register() throws when called. Failures reported through
        // its callback go through toGamebaseException() instead.
        runCatching {
            ToastPushClient.register(activity, settings) { pushResult, pushStatus ->
                if (pushResult.isSuccess) {
                    Logger.d(TAG, "registerToken.onRegister() is succeeded : $pushStatus")
                    callback(null)
                } else {
                    val e = pushResult.toGamebaseException()
                    Logger.w(TAG, "registerToken.onRegister() is failed : $e")
                    callback(e)
                }
            }
        }.onFailure { t ->
            // Attach the adapter's validation result to explain the unexpected failure.
            pushable.get()?.let {
                exception = it.validate(activity.applicationContext)
            }

            val error = GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                5101,
                "Unexpected Exception",
                t.merge(exception)
            )

            Logger.w(TAG, "registerToken.onRegister() is failed : $error")
            callback(error)
        }
    }

    override fun unregisterToken(activity: Activity, callback: (String?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "unregisterToken()")

        val exception = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (exception != null) {
            Logger.w(TAG, "unregisterToken failed : $exception")
            callback(null, exception)
            return
        }

        Logger.v(TAG, "ToastPush.unregisterToken()")
        // On success, the status string from the SDK is passed straight to the caller.
        ToastPushClient.unregister(
            activity
        ) { pushResult, pushStatus ->
            if (pushResult.isSuccess) {
                Logger.d(TAG, "unregisterToken.onUnregister() is succeeded : $pushStatus")
                callback(pushStatus, null)
            } else {
                val e = pushResult.toGamebaseException()
                Logger.w(TAG, "unregisterToken.onUnregister() is failed : $e")
                callback(null, e)
            }
        }
    }

    private companion object {
        private const val TAG = "PushAdapter"
        /**
         * Domain of every error this adapter creates. TOAST_PUSH_NAME only names the inner
         * exception that carries the SDK code.
         */
        private const val DOMAIN = "com.pridalio.android.gamebase.toastpush.PushAdapter"
        private const val TOAST_PUSH_NAME = "TOAST Push SDK"
        /**
         * Compared case-insensitively with Gamebase.getSDKVersion() in initialize(). A mismatch
         * fails initialization.
         */
        private const val ADAPTER_VERSION = "2.82.0"
    }
}
