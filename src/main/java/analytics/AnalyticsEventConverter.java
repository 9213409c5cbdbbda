/*
 * Converts a serialized legacy analytics event from the pridalio package into a cynovio
 * AnalyticsEvent. The builder receives the normalized event type and copies the app key, mapped
 * service zone, push type, receipt data and date. Every rejected input surfaces as
 * IllegalArgumentException, which the migrator catches per event.
 */
package analytics;

import android.content.Context;

import com.cynovio.android.push.analytics.AnalyticsEvent;

import config.ClientConfig;

public abstract class AnalyticsEventConverter {

    /**
     * Both null checks run before anything is built. The service zone's name is then turned into a
     * zone value by ClientConfig.serviceZoneOf.
     */
    public static AnalyticsEvent convert(Context context, com.pridalio.android.push.analytics.AnalyticsEvent oldEvent) {
        if (oldEvent.getEventType() == null) {
            throw new IllegalArgumentException("EventType is null.");
        }

        if (oldEvent.getServiceZone() == null) {
            throw new IllegalArgumentException("ServiceZone's name is null.");
        }

        return new AnalyticsEvent.Builder(context, normalizeEventType(oldEvent.getEventType()))
            .setAppKey(oldEvent.getAppKey())
            .setServiceZone(ClientConfig.serviceZoneOf(oldEvent.getServiceZone()))
            .setPushType(oldEvent.getPushType())
            .setReceiptData(oldEvent.getReceiptData())
            .setDate(oldEvent.getDate())
            .build();
    }

    /**
     * The match is exact and case-sensitive, so "opened" or "CLICKED" throws
     * IllegalArgumentException.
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
