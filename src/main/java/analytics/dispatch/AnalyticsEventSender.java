/*
 * Sends one queued analytics event through the push API and tells the dispatcher whether to drop
 * it. The receipt data chooses the endpoint: JSON carrying all three contact fields goes to the
 * notification-hub API, anything else to the device API, with the client config picked by the
 * event's service zone.
 */
package analytics.dispatch;

import config.ClientConfig;

import android.content.Context;

import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.api.PushApiException;

import common.InternalLogger;

import logging.LogReporter;

import push.api.token.PushApi;
import push.api.token.PushApiFactory;

import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsEventSender {
    private static final String TAG = "nncka";

    private final Context context;
    private final AnalyticsEvent event;

    AnalyticsEventSender(Context context, AnalyticsEvent event) {
        this.context = context;
        this.event = event;
    }

    private static PushApi createSender(String appKey, String pushType, ClientConfig config) {
        if ("NOTIFICATION_HUB".equals(pushType)) {
            return PushApiFactory.createNotificationHubApi(appKey, config);
        } else {
            return PushApiFactory.createDeviceApi(appKey, config);
        }
    }

    private void logError(String message, Throwable e) {
        LogReporter.logInfoEventIfEnabledSimple(context, "ANALYTICS", message, null, e);
    }

    private static boolean hasContactFields(JSONObject obj) {
        return obj.has("contactIndex") && obj.has("contactType") && obj.has("contact");
    }

    /**
     * Returns false only when the API throws a PushApiException with code -1, which leaves the
     * event queued for retry; a null event type, a missing app key or service zone, or any other
     * API error returns true so the event is discarded.
     */
    boolean send() {
        String eventType = event.getEventType();
        if (eventType == null) {
            return true;
        }

        String appKey = event.getAppKey();
        String occurredAt = event.getDate();
        String receiptData = event.getReceiptData();
        JSONObject data = null;
        // Unparseable receipt data is logged and treated as absent, so the event is still sent,
        // with null data and the PUSH type.
        if (receiptData != null) {
            try {
                data = new JSONObject(receiptData);
            } catch (JSONException e) {
                InternalLogger.error(TAG, "Failed to parse receipt data", e);
            }
        }

        String pushType = data != null && hasContactFields(data) ? "NOTIFICATION_HUB" : "PUSH";
        String serviceZone = event.getServiceZone();

        if (appKey != null && serviceZone != null) {
            PushApi sender = createSender(appKey, pushType, ClientConfig.forServiceZone(serviceZone));
            try {
                sender.sendEvent(eventType, occurredAt, data);
            } catch (PushApiException e) {
                if (e.getCode() == -1) {
                    return false;
                } else {
                    logError("Failed to send analytics data", e);
                }
            }
        }
        return true;
    }
}
