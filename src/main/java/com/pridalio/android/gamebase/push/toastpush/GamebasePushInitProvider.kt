/*
 * A content provider used only for its onCreate hook, which wires push library callbacks into
 * Gamebase events. The receive, click and action listeners each convert the library object to a
 * Gamebase model. They serialize it to JSON and broadcast it to every registered handler under the
 * names pushReceivedMessage, pushClickMessage and pushClickAction. After the listeners are
 * registered, saved notification options from preferences are applied as the library defaults. The
 * data operations are inert and return null or 0.
 */
package com.pridalio.android.gamebase.push.toastpush

import app.notification.PushNotifications

import app.push.toGamebaseClickMessage
import app.push.toGamebasePushAction
import app.push.toGamebasePushMessage
import app.push.toCynoVioOptions

import core.ToastPushClient

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage

@Keep
class GamebasePushInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // The foreground flag is carried in the message extras under "isForeground", so handlers
        // can tell whether the push arrived while the app was visible.
        ToastPushClient.addReceiveListener { pushMessage, isForeground ->
            val gamebasePushMessage = pushMessage.toGamebasePushMessage(
                extrasMap = hashMapOf(Pair("isForeground", isForeground))
            )

            // If conversion returns null, the safe call still sends the event, with a null
            // payload.
            GamebaseEventHandlerManager.notifyAllHandlers(
                GamebaseEventMessage(
                    "pushReceivedMessage",
                    gamebasePushMessage?.toJsonString()
                )
            )
        }

        // Click events follow the same convert-serialize-broadcast path as received messages,
        // under a different event name.
        PushNotifications.addClickListener { pushMessage ->
            val clickMessage = pushMessage.toGamebaseClickMessage()
            GamebaseEventHandlerManager.notifyAllHandlers(
                GamebaseEventMessage(
                    "pushClickMessage",
                    clickMessage?.toJsonString()
                )
            )
        }

        // Action-button taps are reported separately from plain notification clicks as
        // pushClickAction.
        PushNotifications.addActionListener { action ->
            val gamebasePushAction = action.toGamebasePushAction()
            GamebaseEventHandlerManager.notifyAllHandlers(
                GamebaseEventMessage(
                    "pushClickAction",
                    gamebasePushAction?.toJsonString()
                )
            )
        }

        // Runs on every provider creation, so options saved by an earlier session are restored
        // before any notification is shown.
        setNotificationOptions()

        return false
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    private fun setNotificationOptions() {
        // Without a context no options are applied, because the library call needs it.
        context?.let {
            val notificationOptionString = PreferencesUtil.getString("gamebase.push.notification.options", null)
            // A missing or empty stored string leaves the library defaults untouched; only a saved
            // value is parsed and applied.
            if (!notificationOptionString.isNullOrEmpty()) {
                val gamebaseNotificationOptions = GamebaseNotificationOptions.from(notificationOptionString)
                // Gamebase options are converted into the push library's own options type, using
                // the context, before being set as defaults.
                PushNotifications.setDefaultOptions(it, gamebaseNotificationOptions.toCynoVioOptions(it))
            }
        }
    }
}
