/*
 * PushApi implementation backed by the Notification Hub client. It adds argument checks: sendEvent
 * needs non-null event data, which is parsed into a ContactDeliveryEvent, and queryToken needs a
 * user id; both missing cases are rejected with code -6. Registration first tries a token update
 * when an older, different token is given.
 */
package push.api.token;

import core.Logger2;

import app.push2.ContactDeliveryEvent;

import com.cynovio.android.push.api.PushApiException;

import config.ClientConfig;

import org.json.JSONException;
import org.json.JSONObject;

import push.api.client.TokenDetail;

/**
 * Notification Hub를 이용하여 푸시 토큰 관련 API를 호출하는 구현체.
 */
class NotificationHubApi implements PushApi {
	/**
	 * Fully qualified because its simple name is the same as this class.
	 */
	private final app.push2.NotificationHubApi hubClient;
	private final String appKey;

	NotificationHubApi(String appKey, ClientConfig config) {
		this.hubClient = new app.push2.NotificationHubApi(config);
		this.appKey = appKey;
	}

	@Override
	public void unregister(String pushType, String token) throws PushApiException {
		hubClient.deleteToken(appKey, pushType, token);
	}

	@Override
	public void sendEvent(String pushType, String token, JSONObject eventData) throws PushApiException {
		if (eventData == null) {
			throw new PushApiException(-6, "eventData cannot be null when using Notification Hub API");
		}
		ContactDeliveryEvent evt;
		try {
			evt = new ContactDeliveryEvent(eventData);
		} catch (JSONException e) {
			throw new PushApiException(-5, "Failed to parse event data", e);
		}
		// A mismatch is only logged; the event is still sent, and the hub client gets the event
		// rather than this instance's app key.
		if (!appKey.equals(evt.getAppKey())) {
			Logger2.e("NotificationHubClient", "AppKey mismatch: " + appKey + " != " + evt.getAppKey());
		}
		hubClient.sendEvent(pushType, token, evt);
	}

	@Override
	public TokenDetail queryToken(String pushType, String userId, String token) throws PushApiException {
		if (userId == null) {
			throw new PushApiException(-6, "userId cannot be null when using Notification Hub API");
		}
		return hubClient.fetchTokenDetails(appKey, pushType, userId, token);
	}

	@Override
	public TokenDetail registerToken(String pushType, String token, String oldToken, String uid, boolean isNotificationAgreement, boolean isAdAgreement, boolean isNightAdAgreement, String timezoneId, String country, String language, String deviceId) throws PushApiException {
		// Example: token AbC with oldToken abc counts as equal, so it skips the update and goes to
		// a plain registration; a null oldToken does the same.
		if (oldToken != null && !token.equalsIgnoreCase(oldToken)) {
			try {
				return hubClient.updateToken(appKey, pushType, token, oldToken, uid, isNotificationAgreement, isAdAgreement, isNightAdAgreement, timezoneId, country, language, deviceId);
			} catch (PushApiException e) {
				// Any error other than 404000 is rethrown; 404000 falls back to a plain registration
				if (e.getCode() != 404000) {
					throw e;
				}
			}
		}

		// Reached when no update applies or the update reported 404000; unlike the update call,
		// this call does not take oldToken.
		TokenDetail response = hubClient.registerToken(appKey, pushType, token, uid, isNotificationAgreement, isAdAgreement, isNightAdAgreement, timezoneId, country, language, deviceId);
		return response;
	}
}
