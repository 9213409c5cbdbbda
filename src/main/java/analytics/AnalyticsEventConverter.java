package analytics;

import android.content.Context;

import com.cynovio.android.push.analytics.AnalyticsEvent;

import config.ClientConfig;

public abstract class AnalyticsEventConverter {

    /**
     * Throws IllegalArgumentException when the event type or the service zone name is null, or
     * when the type is neither RECEIVED nor OPENED.
     */
    public static AnalyticsEvent convert(Context context, com.pridalio.android.push.analytics.AnalyticsEvent oldEvent) {
        if (oldEvent.p() == null) {
            throw new IllegalArgumentException("EventType is null.");
        }

        if (oldEvent.v() == null) {
            throw new IllegalArgumentException("ServiceZone's name is null.");
        }

        return new AnalyticsEvent.Builder(context, normalizeEventType(oldEvent.p()))
            .setAppKey(oldEvent.d())
            .setServiceZone(ClientConfig.serviceZoneOf(oldEvent.v()))
            .setPushType(oldEvent.q())
            .setReceiptData(oldEvent.s())
            .setDate(oldEvent.e())
            .build();
    }

    /**
     * Only "RECEIVED" and "OPENED" pass, unchanged. Matching is case-sensitive, and a null
     * argument throws NullPointerException from the switch.
     */
    public static String normalizeEventType(String eventType) {
        switch (eventType) {
            case "RECEIVED":
                return "RECEIVED";
            case "OPENED":
                return "OPENED";
            default:
                throw new IllegalArgumentException("EventType not matched.");
        }
    }

}
