/*
 * Converts push data between the Gamebase types and the CynoVio push and notification types, in
 * both directions. Notification options carry resource names on the Gamebase side and resource ids
 * on the CynoVio side, so each direction resolves one into the other. Push actions and messages
 * are built up as JSON objects and then parsed by the Gamebase types' from() methods.
 */
package app.push

import android.content.Context

import app.notification.NotificationOptions
import app.notification.PushNotifications
import core.NotificationSettings
import core.RegistrationParams
import com.cynovio.android.push.listener.PushAction
import com.cynovio.android.push.message.CynoVioPushMessage
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushAgreement
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.resource.ResourceIdResolver
import com.pridalio.android.gamebase.event.data.PushAction as GamebasePushAction
import com.pridalio.android.gamebase.event.data.PushMessage as GamebasePushMessage

import java.util.HashMap

import util.DateParser

import org.json.JSONObject

/**
 * Any lookup failure yields 0, including a null name, since the NullPointerException from !! is
 * caught. Callers treat 0 as "no such resource".
 */
private fun resolveResourceId(name: String?, context: Context, resourceType: String): Int {
    return try {
        ResourceIdResolver.getResourceId(context, name!!, resourceType)
    } catch (e: Exception) {
        0
    }
}

/**
 * The entry name of the resource, e.g. "ic_push"; null when no resource has that id.
 */
private fun resourceIdToName(resourceId: Int, context: Context): String? {
    return try {
        context.resources.getResourceEntryName(resourceId)
    } catch (e: Exception) {
        null
    }
}

/**
 * Starts from the stored default options, or from the library defaults when none are stored, and
 * always overrides foreground, badge and priority. The icon and sound are replaced only when their
 * names resolve to a nonzero id, so an unknown name keeps the default.
 */
internal fun GamebaseNotificationOptions.toCynoVioOptions(context: Context): NotificationOptions {
    val defaultNotificationOptions = PushNotifications.getDefaultOptions(context) ?: NotificationOptions.defaultOptions()
    val builder = defaultNotificationOptions.toBuilder()
        .setForegroundEnabled(isForegroundEnabled())
        .setBadgeEnabled(isBadgeEnabled())
        .setPriority(priority)
    if (!smallIconName.isNullOrEmpty()) {
        val resourceIdOfSmallIcon = resolveResourceId(smallIconName, context, "drawable")
        if (resourceIdOfSmallIcon != 0) {
            builder.setSmallIcon(resourceIdOfSmallIcon)
        }
    }
    if (!soundFileName.isNullOrEmpty()) {
        val resourceIdOfSound = resolveResourceId(soundFileName, context, "raw")
        if (resourceIdOfSound != 0) {
            builder.setSoundResource(context, resourceIdOfSound)
        }
    }
    return builder.build()
}

internal fun NotificationOptions.toGamebaseNotificationOptions(context: Context): GamebaseNotificationOptions {
    val builder = GamebaseNotificationOptions.newBuilder()
        .enableForeground(isForegroundEnabled())
        .enableBadge(isBadgeEnabled())
        .setPriority(priority)
        .apply {
            resourceIdToName(this@toGamebaseNotificationOptions.smallIcon, context)?.let {
                setSmallIconName(it)
            }
            // The sound path is read as a resource id once every slash is removed, so "/123"
            // becomes id 123. The entry name of that id is then stored as the sound file name.
            sound?.run {
                this.path?.run {
                    this.replace("/", "")?.run {
                        resourceIdToName(this.toInt(), context)?.let {
                            setSoundFileName(it)
                        }
                    }
                }
            }
        }

    return builder.build()
}

internal fun NotificationSettings.toGamebasePushAgreement(): GamebasePushAgreement {
    return GamebasePushAgreement(isNotificationAgreement(), isAdAgreement(), isNightAdAgreement())
}

/**
 * A null activatedDateTime gives a null date string rather than an error.
 */
internal fun RegistrationParams.toGamebasePushTokenInfo(): GamebasePushTokenInfo {
    return GamebasePushTokenInfo(
        pushType,
        token,
        userId,
        country,
        timezoneId,
        activatedDateTime?.let { DateParser.format(it) },
        language,
        notificationSettings.toGamebasePushAgreement()
    )
}

/**
 * The "message" key is added only when the message converts, and "userText" only when c() is
 * non-null, so missing values are left out of the JSON instead of being written as nulls.
 */
internal fun PushAction.toGamebasePushAction(): GamebasePushAction? = JSONObject().run {
    put("actionType", a().toString())

    message.toGamebasePushMessage()?.also {
        put("message", JSONObject(it.toString()))
    }

    c()?.also {
        put("userText", it)
    }

    GamebasePushAction.from(this.toString())
}

internal fun CynoVioPushMessage.toGamebasePushMessage(extrasMap: Map<String, Any> = HashMap()): GamebasePushMessage? = JSONObject().run {
    // With Kotlin's map plus, an entry in extrasMap replaces a message extra that has the same
    // key.
    val allExtrasMap = extras + extrasMap

    put("id", getMessageId())

    getTitle()?.also {
        put("title", it)
    }

    getBody()?.also {
        put("body", it)
    }

    // The extras go in as a JSON string, not as a nested object.
    put("extras", JsonUtil.toJSONString(allExtrasMap))

    GamebasePushMessage.from(this.toString())
}

/**
 * A tapped notification's message as the game receives it.
 */
internal fun CynoVioPushMessage.toGamebaseClickMessage(): GamebasePushMessage? = toGamebasePushMessage()
