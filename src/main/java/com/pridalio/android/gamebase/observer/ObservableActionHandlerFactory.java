/*
 * Picks a handler for an ObserverData by its type string, compared without regard to case.
 * Network, heartbeat and launching each get their own handler class. Any other type gets a handler
 * that only logs a warning and echoes the message back.
 */
package com.pridalio.android.gamebase.observer;

import androidx.annotation.NonNull;

import app.observer2.ObserverNotifier;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.heartbeat.HeartbeatObservableActionHandler;

import network.NetworkObservableActionHandler;

public class ObservableActionHandlerFactory {

    public ObservableActionHandlerFactory() {
    }

    /**
     * data.type must be non-null, since equalsIgnoreCase is called on it.
     */
    public ObservableActionHandler create(@NonNull ObserverData data) {
        String type = data.type;
        if (type.equalsIgnoreCase("network")) {
            return new NetworkObservableActionHandler(data);
        } else if (data.type.equalsIgnoreCase("heartbeat")) {
            return new HeartbeatObservableActionHandler(data);
        } else if (data.type.equalsIgnoreCase("launching")) {
            return new ObserverNotifier(data);
        } else {
            return new ObservableActionHandler(data) {

                @Override
                public void handle(Callback callback) {
                    Logger.w(
                        "ObservableActionHandlerFactory",
                        "The ObservableActionType(" + type + ") is not defined internally. Therefore, there is nothing to do."
                    );

                    // Unknown types still answer the callback, with code, message and any extra
                    // data passed through unchanged.
                    if (callback != null) {
                        callback.onResult(buildMessage());
                    }
                }

            };
        }
    }

}
