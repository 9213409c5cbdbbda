/*
 * Entry point for push analytics. initialize prepares the shared dispatcher and then migrates
 * older stored analytics data. createEvent builds an event from a received message using the app
 * key and client config stored earlier. sendEvent drops events that fail validation and queues the
 * rest on the dispatcher.
 */
package com.cynovio.android.push.analytics;

import core.Logger2;

import analytics.dispatch.AnalyticsDispatcher;

import analytics.AnalyticsEventMigrator;

import android.content.Context;

import com.cynovio.android.push.message.CynoVioPushMessage;

import java.io.IOException;

/**
 * CynoVioPush Analytics 기능 구현을 위한 클래스입니다.
 * <p>
 * (RECEIVED, OPENED)과 같은 클라이언트 액션에 대응하여,
 * CynoVioPush의 분석용 클라이언트 통신 인터페이스를 호출합니다.
 *
 * @see AnalyticsEvent.Builder
 * @see AnalyticsEvent
 */
public abstract class AnalyticsTracker {

    private static final String tag = "CynoVioPushAnalytics";

    public static AnalyticsEvent createEvent(final Context context, final String eventType, final CynoVioPushMessage message) {
        return new AnalyticsEvent.Builder(context, eventType)
                .fromMessage(message)
                .build();
    }

    public static void initialize(final Context context) {
        // A dispatcher creation failure is only logged, and the migration below still runs
        // afterward.
        try {
            // initialize dispatcher
            AnalyticsDispatcher.getInstance(context);
        } catch (IOException e) {
            Logger2.error(tag, "Failed to create transfer", e);
        }

        // migrating old data
        new AnalyticsEventMigrator().migrate(context);
    }

    public static void sendEvent(final Context context,
                                 final AnalyticsEvent event) {
        // Events with no app key or zone, an event type other than OPENED or RECEIVED, a push type
        // other than FCM or ADM, or no receipt data are dropped here; isValid logs which reason
        // applied.
        if (!event.isValid()) {
            return;
        }

        try {
            AnalyticsDispatcher.getInstance(context).enqueue(event);
        } catch (IOException e) {
            Logger2.error(tag, "Failed to create transfer", e);
        }
    }
}
