/*
 * Handles a tap on the notification body itself. It reads the push message and a content
 * PendingIntent from the intent extras. If a message is present, an "OPENED" analytics event is
 * recorded when allowed and the message is handed to the PushListenerManager. Separately, if a
 * content PendingIntent is present, it is sent afterwards. Either part may be missing without
 * affecting the other.
 */
package com.cynovio.android.push.notification.content;

import core.Logger2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.analytics.AnalyticsTracker;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * Intent handler for notification content intents.
 */
class NotificationContentIntentHandler {

    private final Context context;
    private final PushListenerManager actionListener;

    /**
     * Uses the shared PushListenerManager instance; the second constructor allows supplying
     * another one.
     */
    NotificationContentIntentHandler(@NonNull Context context) {
        this(context, PushListenerManager.getInstance());
    }

    NotificationContentIntentHandler(
            @NonNull Context context, @NonNull PushListenerManager actionListener) {
        this.context = context;
        this.actionListener = actionListener;
    }

    /**
     * Handles an intent for notification content.
     *
     * @param intent An intent to handle.
     */
    void handleNotificationIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        // A missing message skips tracking and dispatch, but the content intent below is still
        // sent.
        CynoVioPushMessage message = getMessage(bundle);
        if (message != null) {
            trackOpened(message);
            dispatchMessage(message);
        }

        // Sent after dispatch, so listeners receive the message before whatever the PendingIntent
        // starts.
        PendingIntent contentIntent = getContentIntent(bundle);
        if (contentIntent != null) {
            try {
                contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                // A cancelled PendingIntent is only logged; tracking and dispatch have already
                // happened.
                Logger2.error("NotificationContentIntentHandler", "Failed to send pending intent for notification", e);
            }
        }
    }

    @NonNull
    private AnalyticsEvent createOpenedEvent(@NonNull CynoVioPushMessage message) {
        return AnalyticsTracker.createEvent(context, "OPENED", message);
    }

    private void sendAnalyticsEvent(@NonNull AnalyticsEvent event) {
        AnalyticsTracker.sendEvent(context, event);
    }

    private void dispatchMessage(@NonNull CynoVioPushMessage message) {
        actionListener.dispatchMessage(message);
    }

    @Nullable
    private static CynoVioPushMessage getMessage(@NonNull Bundle bundle) {
        // Returns null both when the key is missing and when the stored Parcelable is some other
        // type.
        Parcelable parcelable = bundle.getParcelable("com.cynovio.push.notification.MESSAGE");
        if (parcelable instanceof CynoVioPushMessage) {
            return (CynoVioPushMessage) parcelable;
        }

        return null;
    }

    @Nullable
    private static PendingIntent getContentIntent(@NonNull Bundle bundle) {
        Parcelable parcelable = bundle.getParcelable("com.cynovio.push.notification.CONTENT_INTENT");
        if (parcelable instanceof PendingIntent) {
            return (PendingIntent) parcelable;
        }

        return null;
    }

    /**
     * An event is sent only when the message has analytics info and the created event is valid.
     */
    private void trackOpened(@NonNull CynoVioPushMessage message) {
        if (message.hasAnalyticsInfo()) {
            AnalyticsEvent event = createOpenedEvent(message);
            if (event.isValid()) {
                sendAnalyticsEvent(event);
            }
        }
    }

}
