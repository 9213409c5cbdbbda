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

    public String p() {
        return eventType;
    }

    public String d() {
        return appKey;
    }

    /**
     * The name of the service zone.
     */
    public String v() {
        return serviceZone;
    }

    public String q() {
        return pushType;
    }

    public String s() {
        return receiptData;
    }

    public String e() {
        return date;
    }
}
