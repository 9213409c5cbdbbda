package com.pridalio.android.push.analytics;

import java.io.Serializable;

/**
 * A push analytics event as the previous SDK version stored it in its analytics queue file. It is
 * only read back, to be converted into the current
 * {@link com.cynovio.android.push.analytics.AnalyticsEvent} and sent.
 */
public class AnalyticsEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private String eventType;
    private String appKey;
    private String serviceZone;
    private String pushType;
    private String receiptData;
    private String date;

    public String getEventType() {
        return eventType;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * The name of the service zone.
     */
    public String getServiceZone() {
        return serviceZone;
    }

    public String getPushType() {
        return pushType;
    }

    public String getReceiptData() {
        return receiptData;
    }

    public String getDate() {
        return date;
    }
}
