package com.pridalio.android.gamebase.base.push

import android.app.Activity
import android.content.Context

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo

@Keep
interface GamebaseToastPushable {
    /**
     * The callback gets a configuration or an error; both parameters are nullable.
     */
    fun queryPush(activity: Activity, callback: (PushConfiguration?, GamebaseException?) -> Unit)

    fun createNotificationChannel(context: Context)

    /**
     * Returns options directly with no error channel, unlike the callback-based calls.
     */
    fun getNotificationOptions(context: Context): GamebaseNotificationOptions

    /**
     * Initializes the module with additional settings.
     *
     * @param settings The additional settings: app key, push type and zone type.
     * @return An instance of GamebaseException if the initialization fails, null otherwise.
     */
    fun initialize(activity: Activity, settings: GamebaseToastPushInitSettings): GamebaseException?

    /**
     * Registers a token with the given configuration.
     *
     * @param activity The activity context.
     * @param configuration The push configuration.
     * @param options The options object for push notification.
     * @param callback The callback to be invoked with the result of the registration.
     */
    fun registerToken(
        activity: Activity,
        configuration: PushConfiguration,
        options: GamebaseNotificationOptions?,
        callback: (GamebaseException?) -> Unit,
    )

    /**
     * Unregisters a token.
     *
     * @param activity The activity context.
     * @param callback A callback function that will be invoked when unregistering finishes,
     *   with a result string and an error, either of which may be null.
     */
    fun unregisterToken(
        activity: Activity,
        callback: (String?, GamebaseException?) -> Unit,
    )

    /**
     * Reports the current token info or an error; either argument may be null.
     */
    fun queryTokenInfo(
        activity: Activity,
        callback: (GamebasePushTokenInfo?, GamebaseException?) -> Unit,
    )
}
