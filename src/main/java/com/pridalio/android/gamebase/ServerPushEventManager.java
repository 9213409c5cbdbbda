package com.pridalio.android.gamebase;

import events.ServerPushListener;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.resource.TextUtils2;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;
import com.pridalio.android.gamebase.serverpush.ServerPushTask;
import com.pridalio.android.gamebase.serverpush.ServerPushTaskFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * Delivers server push events to the registered {@link ServerPushEvent} handlers and listeners.
 * {@link ServerPushEvent} should be implemented and registered on Gamebase SDK.
 */
final class ServerPushEventManager {

    private static class ServerPushEventManagerHolder {
        private static final ServerPushEventManager instance = new ServerPushEventManager();
    }

    private class ForegroundState implements ActivityLifecycleTracker.LifecycleListener {

        /**
         * This starts as true, so pushes that arrive before any lifecycle callback are dispatched
         * at once rather than held.
         */
        private boolean foreground = true;

        /**
         * @return App is in foreground or not
         */
        public boolean isForeground() {
            return foreground;
        }

        @Override
        public void onEnterBackground() {
            foreground = false;
        }

        @Override
        public void onEnterForeground() {
            foreground = true;

            // Held events are replayed only on a foreground transition; nothing else drains
            // pendingEvents.
            flushPendingEvents();
        }

    }

    /**
     * The accessor of {@link ServerPushEventManager} singleton instance.
     *
     * @return The {@link ServerPushEventManager} singleton instance.
     */
    public static ServerPushEventManager getInstance() {
        return ServerPushEventManagerHolder.instance;
    }

    // callbacks
    private CopyOnWriteArraySet<ServerPushListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * CopyOnWriteArraySet rejects duplicates by equals and iterates over a snapshot. Events can
     * therefore be registered or unregistered during deliverMessage without changing the delivery
     * in progress.
     */
    private Set<ServerPushEvent> events = new CopyOnWriteArraySet<>();

    public ServerPushTaskFactory eventFactory = new ServerPushTaskFactory();
    private ForegroundState foregroundState = new ForegroundState();

    /**
     * Hold on a event if app is in background at that time.
     * The event will be handled when app enters into foreground again.
     */
    private List<ServerPushTask> pendingEvents = new ArrayList<>();

    /**
     * Dispatch is posted to the main looper, so handlers and events run later on the main thread,
     * never inside resolve().
     */
    private ServerPushTask.Dispatcher dispatcher = (ServerPushData data) -> {
        dispatchOnMainThread(data);
    };

    private ServerPushEventManager() {
    }

    private void dispatchServerPush(ServerPushData data) {
        String type = "serverPush" + TextUtils2.capitalizeFirst(data.type);

        JSONObject jsonObject = new JSONObject();

        String extras = data.data;
        if (extras != null) {
            try {
                // A failed put is ignored, and the key is then simply absent from the message. The
                // same applies to popup below.
                jsonObject.put("extras", extras);
            } catch (Exception e) {
            }
        }

        Map<String, Object> popupMap = data.popupMap;
        if (popupMap != null) {
            try {
                jsonObject.put("popup", JsonUtil.toJSONObject(popupMap));
            } catch (Exception e) {
            }
        }

        // Gamebase event handlers are always notified before the registered ServerPushEvents.
        GamebaseEventHandlerManager.notifyAllHandlers(new GamebaseEventMessage(type, jsonObject.toString()));

        deliverMessage(new ServerPushEventMessage(data.type, data.data));
    }

    /**
     * Dispatch to server push event to each handler.
     */
    private void dispatchOnMainThread(ServerPushData data) {
        new Handler(Looper.getMainLooper()).post(() -> dispatchServerPush(data));
    }

    /**
     * Notify event to all registered callbacks.
     */
    private void notifyListeners(ServerPushData data) {
        for (ServerPushListener listener : this.listeners) {
            listener.onServerPush(data);
        }
    }

    private void flushPendingEvents() {
        for (Iterator<ServerPushTask> it = pendingEvents.iterator(); it.hasNext(); ) {
            ServerPushTask event = it.next();
            // Each task is removed before it is resolved. A task that throws is dropped and not
            // replayed, while the tasks after it stay pending.
            it.remove();
            event.resolve(dispatcher);
        }
    }

    /**
     * Register ServerPushListener.
     *
     * @param listener Event listener.
     */
    public void addListener(ServerPushListener listener) {
        listeners.add(listener);
    }

    /**
     * Register server push event.
     * The {@link ServerPushEvent} should be registered in advance in order to receives the event from the server asynchronously.
     * @param event Server push event.
     */
    public void registerEvent(ServerPushEvent event) {
        if (event == null) {
            Logger.w("GamebaseServerPushEventManager", "The server push event can not be null.");
            return;
        }

        if (!events.add(event)) {
            Logger.w("GamebaseServerPushEventManager", "Adding ServerPushEvent failed. Gamebase already have a same event.");
        }
    }

    /**
     * Pass the data to the registered {@link ServerPushEvent}.
     *
     * @param eventMessage Server push event message
     */
    public void deliverMessage(ServerPushEventMessage eventMessage) {
        for (ServerPushEvent event : events) {
            // The try is per event, so one throwing ServerPushEvent does not stop delivery to the
            // others.
            try {
                event.onReceive(eventMessage);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w("GamebaseServerPushEventManager", "The ServerPushEvent is null. Please check the event callee.");
            }
        }
    }

    /**
     * App life cycle observer.
     */
    public ActivityLifecycleTracker.LifecycleListener getForegroundState() {
        return foregroundState;
    }

    /**
     * Clear all listener.
     */
    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Unregister ServerPushListener.
     *
     * @param listener Event listener.
     */
    public void removeListener(ServerPushListener listener) {
        listeners.remove(listener);
    }

    /**
     * Unregister previously registered server-push event.
     *
     * @param event Server push event.
     */
    public void unregisterEvent(ServerPushEvent event) {
        if (event == null) {
            Logger.w("GamebaseServerPushEventManager", "The server push event can not be null.");
            return;
        }

        if (!events.remove(event)) {
            Logger.w("GamebaseServerPushEventManager", "Removing ServerPushEvent failed. Gamebase does not have the event(" + event + ").");
        }
    }

    /**
     * Handles a server push event.
     * The registered listeners are notified, and the event is dispatched at once,
     * or held until the app returns to the foreground.
     *
     * @param data Server Push Event
     */
    public void handleServerPush(@NonNull final ServerPushData data) {
        ServerPushTask event = eventFactory.create(data);

        // Listeners are told at once, even in the background; only the task resolution is
        // deferred.
        notifyListeners(data);

        if (!foregroundState.isForeground()) {
            Logger.d("GamebaseServerPushEventManager",
                    "Application is on background. ServerPushEvent will be resolved when the application reveals on foreground");
            pendingEvents.add(event);
            return;
        }

        event.resolve(dispatcher);
    }

    /**
     * Unregister all events.
     */
    public void clearEvents() {
        events.clear();
    }
}
