/*
 * PushApi implementation that forwards each call to a PushClient built from the ClientConfig and
 * adds the stored app key as the first argument. Registration is followed by a query, so callers
 * get the detail as the server stored it.
 */
package push.api.token;

import push.PushClient;

import com.cynovio.android.push.api.PushApiException;

import config.ClientConfig;

import org.json.JSONObject;

import push.api.client.TokenDetail;

/**
 * Device API를 이용하여 푸시 토큰 관련 API를 호출하는 구현체.
 */
class DeviceApi implements PushApi {
	private final PushClient deviceClient;
	private final String appKey;

	DeviceApi(String appKey, ClientConfig config) {
		this.deviceClient = new PushClient(config);
		this.appKey = appKey;
	}

	@Override
	public void unregister(String pushType, String token) throws PushApiException {
		deviceClient.deleteToken(appKey, pushType, token);
	}

	@Override
	public void sendEvent(String pushType, String token, JSONObject eventData) throws PushApiException {
		deviceClient.sendEvent(appKey, pushType, token, eventData);
	}

	/**
	 * userId is ignored; the lookup uses only the app key, push type and token.
	 */
	@Override
	public TokenDetail queryToken(String pushType, String userId, String token) throws PushApiException {
		return deviceClient.fetchTokenDetails(appKey, pushType, token);
	}

	/**
	 * Takes two requests: register, then query for the stored detail. If the query fails after the
	 * register succeeds, the exception still propagates even though the token was registered.
	 */
	@Override
	public TokenDetail registerToken(String pushType, String token, String oldToken, String uid, boolean isNotificationAgreement, boolean isAdAgreement, boolean isNightAdAgreement, String timezoneId, String country, String language, String deviceId) throws PushApiException {
		deviceClient.registerToken(appKey, pushType, token, oldToken, uid, isNotificationAgreement, isAdAgreement, isNightAdAgreement, timezoneId, country, language, deviceId);
		return queryToken(pushType, uid, token);
	}
}
