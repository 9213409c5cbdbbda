/*
 * Callback invoked with the ServerPushData of a server push.
 */
package events

import com.pridalio.android.gamebase.serverpush.ServerPushData

interface ServerPushListener {
    fun onServerPush(data: ServerPushData)
}
