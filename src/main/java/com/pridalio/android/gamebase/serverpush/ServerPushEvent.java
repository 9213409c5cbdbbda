package com.pridalio.android.gamebase.serverpush;

/**
 * Registered on ServerPushEventManager to receive every server push.
 */
public interface ServerPushEvent {
    void onReceive(ServerPushEventMessage message);
}
