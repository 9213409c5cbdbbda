/*
 * Declares the callback that reports the end of push initialization, delivering the init settings,
 * push configuration, optional notification options, and an error that may be null.
 */
package push.callback

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions

interface PushInitCallback : PushBaseCallback {

    fun onInitCompleted(
        settings: GamebaseToastPushInitSettings,
        configuration: PushConfiguration,
        notificationOptions: GamebaseNotificationOptions?,
        e: GamebaseException?
    )
}
