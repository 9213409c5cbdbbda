package com.pridalio.android.gamebase.z0;

import com.pridalio.android.gamebase.websocket2.ApiRequest;

/**
 * The launching request ("launching" getLaunching): asks for the full LaunchingInfo of this app,
 * client and user. The answer carries its secure fields encrypted with the app id.
 */
public class GetLaunchingRequest extends ApiRequest {
    public GetLaunchingRequest(String userId, long lastCheckedNoticeTime, String serverApiVersion, String appId, String accessToken) {
        super("launching", "getLaunching", serverApiVersion, appId, accessToken, 5);
        LaunchingRequests.fill(this, userId, lastCheckedNoticeTime);
    }
}
