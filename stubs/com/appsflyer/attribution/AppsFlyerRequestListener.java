// Stand-in for the AppsFlyer SDK's AppsFlyerRequestListener: told whether an event was taken.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int errorCode, String errorDesc);
}
