/*
 * Base for handlers that each act on one ObserverData and answer through a Callback, with
 * buildMessage turning the stored data into the ObserverMessage that subclasses pass to it.
 */
package com.pridalio.android.gamebase.observer;

import java.util.HashMap;
import java.util.Map;

public abstract class ObservableActionHandler {

    public interface Callback {

        void onResult(ObserverMessage message);

    }

    protected ObserverData data;

    public ObservableActionHandler(ObserverData data) {
        this.data = data;
    }

    public abstract void handle(Callback callback);

    protected ObserverMessage buildMessage() {
        String type = data.type;

        // This local map shadows the field, so the ObserverData is reached through this.data.
        Map<String, Object> data = new HashMap<>();
        data.put("code", this.data.code);
        data.put("message", this.data.message);

        String extraData = this.data.extraData;
        if (extraData != null) {
            data.put("data", extraData);
        }

        return new ObserverMessage(type, data);
    }

}
