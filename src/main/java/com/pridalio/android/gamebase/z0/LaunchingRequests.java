/*
 * Fills the parameters shared by GetLaunchingRequest and GetLaunchingStatusRequest; each of their
 * constructors calls fill right after super. The client facts are read from the GamebaseSystemInfo
 * singleton at the moment of the call, so a request reflects the device state when it is built.
 */
package com.pridalio.android.gamebase.z0;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.websocket2.ApiRequest;

/**
 * What both launching requests send: the user (when known) and the client facts the server
 * decides the launching status from.
 */
final class LaunchingRequests {
    /**
     * Static helpers only; no instances.
     */
    private LaunchingRequests() {
    }

    static void fill(ApiRequest request, String userId, long lastCheckedNoticeTime) {
        GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();
        // A null userId leaves the key out, but an empty one is still sent, unlike the device
        // fields below.
        if (userId != null) {
            request.addParameter("userId", userId);
        }
        // Sent in every case, including 0, as a number rather than a string.
        request.addParameter("lastCheckedNoticeTime", lastCheckedNoticeTime);
        putIfPresent(request, "clientVersion", info.getAppVersion());
        putIfPresent(request, "sdkVersion", info.getSDKVersion());
        putIfPresent(request, "storeCode", info.getStoreCode());
        putIfPresent(request, "osCode", info.getOsCodeForGamebaseServer());
        putIfPresent(request, "osVersion", info.getOsVersion());
        putIfPresent(request, "deviceModel", info.getDeviceModel());
        putIfPresent(request, "deviceLanguage", info.getDeviceLanguageCode());
        putIfPresent(request, "displayLanguage", info.getDisplayLanguageCode());
        putIfPresent(request, "deviceCountryCode", info.getCountryCodeOfDevice());
        putIfPresent(request, "usimCountryCode", info.getCountryCodeOfUSIM());
        putIfPresent(request, "uuid", info.getGuestUUID());
    }

    /**
     * Null and empty values are both dropped. For example, an empty USIM country code adds no
     * "usimCountryCode" key at all, rather than sending "".
     */
    private static void putIfPresent(ApiRequest request, String key, String value) {
        if (value != null && !value.isEmpty()) {
            request.addParameter(key, value);
        }
    }
}
