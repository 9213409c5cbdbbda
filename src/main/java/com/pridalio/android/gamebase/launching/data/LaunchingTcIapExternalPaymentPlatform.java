package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * An external payment platform set in the IAP console for a store code
 * ("tcIap.externalPaymentPlatforms.<storeCode>").
 *
 * JSON: {"name", "appId", "serviceId"}
 */
public class LaunchingTcIapExternalPaymentPlatform extends ValueObject {
    private String name;
    private String appId;
    private String serviceId;

    public String getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }

    public String getServiceId() {
        return serviceId;
    }
}
