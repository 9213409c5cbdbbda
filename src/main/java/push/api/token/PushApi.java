/*
 * Contract for the push-token operations that DeviceApi and NotificationHubApi implement; each
 * method reports failure through PushApiException, which PushApiClient wraps for its callbacks.
 */
package push.api.token;

import push.api.client.TokenDetail;

import com.cynovio.android.push.api.PushApiException;

import org.json.JSONObject;

public interface PushApi {
     TokenDetail registerToken(String pushType, String token, String oldToken, String uid, boolean isNotificationAgreement, boolean isAdAgreement, boolean isNightAdAgreement, String timezoneId, String country, String language, String deviceId) throws PushApiException;
     /**
      * DeviceApi ignores userId, while NotificationHubApi rejects a null one.
      */
     TokenDetail queryToken(String pushType, String userId, String token) throws PushApiException;
     void sendEvent(String pushType, String token, JSONObject eventData) throws PushApiException;
     void unregister(String pushType, String token) throws PushApiException;
}
