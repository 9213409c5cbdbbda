package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

/**
 * What an ObservableActionHandler hands on once it has handled its ObserverData: the type and a
 * map with "code", "message" and, when there is one, "data".
 */
public class ObserverMessage extends ValueObject {
    public final String type;
    public final Map<String, Object> data;

    public ObserverMessage(String type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }
}
