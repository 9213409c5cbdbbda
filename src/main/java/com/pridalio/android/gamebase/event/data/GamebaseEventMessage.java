package com.pridalio.android.gamebase.event.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * An event handed to every GamebaseEventHandler: its category ("loggedOut",
 * "pushReceivedMessage", "purchaseUpdated", a server push type, ...) and its data as JSON text
 * (may be null).
 */
public class GamebaseEventMessage extends ValueObject {
    public final String category;
    public final String data;

    public GamebaseEventMessage(String category, String data) {
        this.category = category;
        this.data = data;
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
