/*
 * Process-wide registry, held in one instance made at class load, that keeps a set of listeners
 * for each listener type and passes push events to them. Each dispatch method walks the set for
 * one type and calls only the listeners that implement the matching interface. Any other listener
 * registered under that type is skipped without notice.
 */
package com.cynovio.android.push.listener;

import app.push.listener.PushActionListener;
import app.push.listener.PushMessageFlagListener;
import app.push.listener.PushMessageListener;

import com.cynovio.android.push.message.CynoVioPushMessage;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The process's push listeners by {@link PushListener.Type}; received messages, notification taps
 * and notification actions are handed to the listeners of their type, in the caller's thread.
 */
public final class PushListenerManager {
    private static final PushListenerManager instance = new PushListenerManager();

    /**
     * The map is filled only in the constructor, so every type has a set and get never returns
     * null here. After that only the sets change, and CopyOnWriteArraySet lets listeners be added
     * or removed while a dispatch walks a snapshot.
     */
    private final Map<PushListener.Type, Set<PushListener>> listeners = new EnumMap<>(PushListener.Type.class);

    private PushListenerManager() {
        for (PushListener.Type type : PushListener.Type.values()) {
            listeners.put(type, new CopyOnWriteArraySet<PushListener>());
        }
    }

    public static PushListenerManager getInstance() {
        return instance;
    }

    public void addListener(PushListener.Type type, PushListener listener) {
        // A null type or listener is ignored. Adding the same listener twice keeps a single entry.
        if (type != null && listener != null) {
            listeners.get(type).add(listener);
        }
    }

    public void removeListener(PushListener.Type type, PushListener listener) {
        // A null or unregistered listener is simply not found in the set, so nothing changes.
        if (type != null) {
            listeners.get(type).remove(listener);
        }
    }

    public void dispatchReceive(CynoVioPushMessage message, boolean isAppForeground) {
        for (PushListener listener : listeners.get(PushListener.Type.RECEIVE_MESSAGE)) {
            // A listener registered under RECEIVE_MESSAGE that is not a PushMessageFlagListener is
            // never called.
            if (listener instanceof PushMessageFlagListener) {
                ((PushMessageFlagListener) listener).onMessage(message, isAppForeground);
            }
        }
    }

    public void dispatchMessage(CynoVioPushMessage message) {
        for (PushListener listener : listeners.get(PushListener.Type.CLICK_NOTIFICATION)) {
            // Taps reach only PushMessageListener instances registered under CLICK_NOTIFICATION.
            if (listener instanceof PushMessageListener) {
                ((PushMessageListener) listener).onMessage(message);
            }
        }
    }

    public void dispatchAction(PushAction action) {
        for (PushListener listener : listeners.get(PushListener.Type.RECEIVE_ACTION)) {
            // Actions reach only PushActionListener instances registered under RECEIVE_ACTION.
            if (listener instanceof PushActionListener) {
                ((PushActionListener) listener).onAction(action);
            }
        }
    }
}
