/*
 * Wraps the NotificationChannel constructor in one static method; the private constructor keeps
 * the class from being instantiated.
 */
package com.dorvira.cabal.androidtv;

import android.app.NotificationChannel;

/**
 * Makes the app's notification channels.
 */
public final class ChannelFactory {
    private ChannelFactory() {
    }

    public static NotificationChannel createNotificationChannel(String channelId, String channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }
}
