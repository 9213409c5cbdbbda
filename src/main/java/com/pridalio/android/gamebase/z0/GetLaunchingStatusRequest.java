package com.pridalio.android.gamebase.z0;

import com.pridalio.android.gamebase.websocket2.ApiRequest;

/**
 * The launching status request ("launching" getLaunchingStatus): asks only for the current
 * launching status, answered as plain JSON ({"launching": {"status": {...}}}).
 */
public class GetLaunchingStatusRequest extends ApiRequest {
    public GetLaunchingStatusRequest(String userId, long lastCheckedNoticeTime, String serverApiVersion, String appId, String accessToken) {
        super("launching", "getLaunchingStatus", serverApiVersion, appId, accessToken, 5);
        LaunchingRequests.fill(this, userId, lastCheckedNoticeTime);
    }
}
