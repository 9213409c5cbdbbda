/*
 * Picks a push adapter at runtime by loading its class through reflection, then passes push
 * operations to it only once Gamebase state allows. initialize prefers the configured push type,
 * falls back to the first type whose adapter class loads, and stores the created adapter in
 * pushable. Each adapter-backed call first runs validateState, which needs Gamebase initialized,
 * an adapter present and a non-blank user ID. registerPush registers the token and then checks
 * notification settings, possibly asking for POST_NOTIFICATIONS. The validation failure and each
 * branch inside the token callback end in finishRegisterPush, which answers the caller and then
 * tells registered PushInitCallback listeners.
 */
package com.pridalio.android.gamebase.toastpush

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.pridalio.android.gamebase.ErrorPredicates
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.logLevelFunc
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ReflectionException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.PushProvider
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.base.util.PermissionsUtil
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.resource.ResourceIdResolver
import com.pridalio.android.gamebase.resource.Result2
import com.pridalio.android.gamebase.resource.TextUtils2
import push.callback.PushInitCallback
import push.callback.PushBaseCallback as PushListener
import launching.LaunchingInfoListener
import java.util.concurrent.CopyOnWriteArraySet

class GamebaseToastPush(
    pushTypeByConfiguration: String,
    private val initSettings: GamebaseToastPushInitSettings,
) : LaunchingInfoListener {
    /**
     * A copy-on-write set ignores duplicate listeners, and notifyListeners iterates over a
     * snapshot, so adding or removing a listener during a notification does not throw.
     */
    private val listeners = CopyOnWriteArraySet<PushListener>()

    /**
     * Stays null until initialize creates an adapter; validateState rejects every adapter call
     * while it is null.
     */
    private var pushable: GamebaseToastPushable? = null
    /**
     * The preferred type only; initialize replaces it with another available type when its adapter
     * class does not load.
     */
    private val pushType: String = pushTypeByConfiguration

    // Keeps only the push types whose adapter class is present on the classpath.
    private fun findAvailablePushTypes(): List<String> {
        // Reads the string values declared in PushProvider.Type and loads a class for each one on
        // every call, so one initialize can run this scan up to three times.
        return ResourceIdResolver.getStringsInClass(
            PushProvider.Type::class.java.name,
            true
        ).filter {
            try {
                val lowercase = it.lowercase()
                // The class name is built from the lowercased type, e.g. a type "Xyz" is looked up
                // as com.pridalio.android.gamebase.push.xyz.PushXyz; only types whose class loads are
                // kept.
                Class.forName("com.pridalio.android.gamebase.push.$lowercase.Push${TextUtils2.capitalizeFirst(lowercase)}")
                true
            } catch (e: ClassNotFoundException) {
                false
            }
        }
    }

    private fun hasUserId(): Boolean {
        val userId: String? = Gamebase.getUserID()
        // Null, empty and whitespace-only IDs all count as not logged in.
        return !userId.isNullOrBlank()
    }

    private fun isPushTypeAvailable(pushType: String): Boolean {
        return findAvailablePushTypes().contains(pushType)
    }

    /**
     * Checks run in a fixed order and the first failure wins, so a caller that is neither
     * initialized nor logged in gets NOT_INITIALIZED; null means every check passed.
     */
    private fun validateState(): GamebaseException? {
        if (!Gamebase.isInitialized()) {
            return GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED)
        }

        if (pushable == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, 10,
                "Push adapter is not exist")
        }

        if (!hasUserId()) {
            return GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN)
        }

        return null
    }

    /**
     * On API 26 and later, notifications must be enabled for the app and no channel may be at
     * IMPORTANCE_NONE; older versions fall back to NotificationManagerCompat.
     */
    private fun checkAreNotificationsEnabled(context: Context): Boolean {
        val flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

        if (flag) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (!notificationManager.areNotificationsEnabled()) {
                return false
            }

            // A single blocked channel counts as notifications being disabled.
            for (channel in notificationManager.getNotificationChannels()) {
                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    return false
                }
            }
            return true
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * An Activity is swapped for its application context; any exception from the system service
     * becomes a failure with code 5999 that carries the cause.
     */
    private fun getNotificationStatus(inContext: Context): Result2<GamebaseException, Boolean> {
        val context: Context = when {
            inContext is Activity -> inContext.applicationContext
            else -> inContext
        }

        return try {
            Result2.success(checkAreNotificationsEnabled(context = context))
        } catch (e: Exception) {
            Result2.failure(GamebaseError.newError(DOMAIN, 5999, e))
        }
    }

    /**
     * A failed status query is treated the same as disabled notifications.
     */
    private fun isNotificationEnabled(context: Context): Boolean {
        return when (val result = getNotificationStatus(inContext = context)) {
            is Result2.Success -> {
                result.value
            }
            is Result2.Failure -> {
                false
            }
        }
    }

    fun addListener(listener: PushListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PushListener) {
        listeners.remove(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    /**
     * Only listeners that also implement PushInitCallback are called; other PushListener entries
     * in the set are skipped.
     */
    private fun notifyListeners(
        settings: GamebaseToastPushInitSettings,
        configuration: PushConfiguration,
        options: GamebaseNotificationOptions?,
        e: GamebaseException?
    ) {
        for (callback in listeners.filterIsInstance<PushInitCallback>()) {
            callback.onInitCompleted(settings, configuration, options, e)
        }
    }

    /**
     * The outcome reaches the caller and the listeners only through finishRegisterPush, once per
     * path, after the adapter calls back from registerToken.
     */
    fun registerPush(
        activity: Activity,
        pushConfiguration: PushConfiguration,
        options: GamebaseNotificationOptions?,
        callback: GamebaseCallback?
    ) {
        Logger.d(TAG, "registerPush($pushConfiguration)")

        val validationException = validateState()

        // A validation failure still goes through finishRegisterPush, so listeners also hear about
        // it, and the adapter is never called.
        if (ErrorPredicates.isFailure(validationException)) {
            finishRegisterPush(
                callback,
                activity,
                this,
                pushConfiguration,
                options,
                validationException
            )
            return
        }

        pushable?.registerToken(activity, pushConfiguration, options) { exception ->
            if (pushConfiguration.pushEnabled && ErrorPredicates.isSuccess(exception)) {
                // The channel is created before the enabled check, so the per-channel importance
                // test also covers this channel.
                pushable?.createNotificationChannel(activity.applicationContext)

                if (!isNotificationEnabled(activity.applicationContext)) {
                    // A permission prompt is possible only when the configuration asks for it and
                    // the device runs API 33 or later; otherwise a USER_PERMISSION error is
                    // reported.
                    if (pushConfiguration.requestNotificationPermission &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ) {
                        PermissionsUtil.requestPermissions(
                            activity,
                            listOf(Manifest.permission.POST_NOTIFICATIONS),
                            object : PermissionsUtil.PermissionCallback {
                                override fun onPermissionGranted() {
                                    // Granting the permission does not prove delivery: the check
                                    // runs again because the app or a channel can still be
                                    // blocked.
                                    if (isNotificationEnabled(activity.applicationContext)) {
                                        finishRegisterPush(
                                            callback,
                                            activity,
                                            this@GamebaseToastPush,
                                            pushConfiguration,
                                            options,
                                            null
                                        )
                                    } else {
                                        finishRegisterPush(
                                            callback,
                                            activity,
                                            this@GamebaseToastPush,
                                            pushConfiguration,
                                            options,
                                            GamebaseError.newErrorWithAppendMessage(
                                                DOMAIN,
                                                GamebaseError.USER_PERMISSION,
                                                "Request '${Manifest.permission.POST_NOTIFICATIONS}' DENIED!"
                                            )
                                        )
                                    }
                                }

                                // The permission helper's exception is forwarded unchanged as the
                                // registration result.
                                override fun onPermissionError(e: GamebaseException?) {
                                    finishRegisterPush(
                                        callback,
                                        activity,
                                        this@GamebaseToastPush,
                                        pushConfiguration,
                                        options,
                                        e
                                    )
                                }
                            }
                        )
                        // Leaves the lambda so the trailing finishRegisterPush does not run a
                        // second time; the permission callback will report the result instead.
                        return@registerToken
                    }
                    finishRegisterPush(
                        callback,
                        activity,
                        this@GamebaseToastPush,
                        pushConfiguration,
                        options,
                        GamebaseError.newErrorWithAppendMessage(
                            DOMAIN,
                            GamebaseError.USER_PERMISSION,
                            "areNotificationsEnabled : false"
                        )
                    )
                    // Without this return the callback and listeners would be called twice, once
                    // with this error and once with the token result.
                    return@registerToken
                }
            }
            finishRegisterPush(
                callback,
                activity,
                this@GamebaseToastPush,
                pushConfiguration,
                options,
                exception
            )
        }
    }

    /**
     * After validation the adapter's configuration and error are handed to the callback unchanged.
     */
    fun queryPush2(
        activity: Activity,
        callback: GamebaseDataCallback<PushConfiguration>
    ) {
        Logger.d(TAG, "queryPush()")

        val validationException = validateState()

        if (ErrorPredicates.isFailure(validationException)) {
            callback.onCallback(null, validationException)
            return
        }

        pushable?.queryPush(activity) { push, e ->
            callback.onCallback(push, e)
        }
    }

    /**
     * Same gate as queryPush2; the adapter's token info and error are forwarded unchanged.
     */
    fun queryTokenInfo2(
        activity: Activity,
        callback: GamebaseDataCallback<GamebasePushTokenInfo>
    ) {
        Logger.d(TAG, "queryTokenInfo()")

        val validationException = validateState()

        if (ErrorPredicates.isFailure(validationException)) {
            callback.onCallback(null, validationException)
            return
        }

        pushable?.queryTokenInfo(activity) { tokenInfo, e ->
            callback.onCallback(tokenInfo, e)
        }
    }

    fun getNotificationOptions2(
        context: Context,
    ): GamebaseNotificationOptions? {
        Logger.d(TAG, "getNotificationOptions()")

        // A null return covers both a failed validation and an adapter that returns null, so
        // callers cannot tell these apart.
        if (ErrorPredicates.isFailure(validateState())) return null

        return pushable?.getNotificationOptions(context)
    }

    /**
     * Skips validateState, so this works before initialization or login; a failure is reported as
     * false together with the error.
     */
    fun queryNotificationStatus(inContext: Context, callback: GamebaseDataCallback<Boolean>) {
        when (val status = getNotificationStatus(inContext = inContext)) {
            is Result2.Success -> {
                callback.onCallback(status.value, null)
            }
            is Result2.Failure -> {
                callback.onCallback(false, status.value)
            }
        }
    }

    fun initialize(activity: Activity): GamebaseException? {
        Logger.d(TAG, "GamebaseToastPush.init($initSettings)")

        // Example: configured "Abc" whose adapter is not on the classpath, with loadable types
        // "Xyz" and "Def", selects "Xyz"; with no loadable types the result is null.
        val selectedPushType = when {
            isPushTypeAvailable(pushType) -> pushType
            findAvailablePushTypes().isNotEmpty() -> findAvailablePushTypes().first()
            else -> null
        }

        try {
            // A null selection makes the non-null assertion throw NullPointerException before the
            // assignment, so pushable keeps its earlier value and the catch below returns null.
            pushable = PushProvider.newToastPushable(selectedPushType!!)

            // The adapter's own initialization error is returned to the caller; null means it
            // reported none.
            return pushable?.initialize(activity, initSettings)
        } catch (e: RuntimeException) {
            Logger.v(TAG, "This is not error : ${e.message}")
        } catch (e: ReflectionException) {
            Logger.v(TAG, "This is not error : ${e.message}")
        } catch (e: Exception) {
            Logger.v(TAG, "This is not error : ${e.message}")
        }

        return null
    }

    /**
     * Launching updates are accepted but do nothing here.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {}

    companion object {
        private const val TAG = "GamebaseToastPush"
        private const val DOMAIN = "com.pridalio.android.gamebase.toastpush.GamebaseToastPush"

        /**
         * Runs in a fixed order: the caller's callback first, then a diagnostic log, then the
         * PushInitCallback listeners with the same error.
         */
        private fun finishRegisterPush(
            callback: GamebaseCallback?,
            activity: Activity,
            push: GamebaseToastPush,
            configuration: PushConfiguration,
            options: GamebaseNotificationOptions?,
            e: GamebaseException?
        ) {
            callback?.onCallback(e)

            // The rationale value is only logged and decides nothing; an exception from this call
            // is logged through logLevelFunc and does not stop the listener step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    Logger.d(
                        "GamebaseToastPush", "shouldShowRequestPermissionRationale : ${
                            activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
                        }"
                    )
                } catch (e: Exception) {
                    logLevelFunc(
                        "GamebaseToastPush.registerPush.finish",
                        "Exception from Activity.shouldShowRequestPermissionRationale(${Manifest.permission.POST_NOTIFICATIONS})",
                        GamebaseException(
                            GamebaseToastPush::class.java.name,
                            -1,
                            e
                        )
                    )
                }
            }

            // Listeners receive the init settings given to the constructor together with this
            // call's configuration, options and error.
            push.notifyListeners(
                settings = push.initSettings,
                configuration = configuration,
                options = options,
                e = e
            )
        }
    }
}
