package com.pridalio.android.gamebase.serverpush;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * What a ServerPushEvent receives: the push type and its payload as JSON text (may be null).
 */
public class ServerPushEventMessage extends ValueObject {
    public final String type;
    public final String data;

    public ServerPushEventMessage(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
