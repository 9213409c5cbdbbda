/*
 * Immutable query key holding a token, its push type and its user id; toString renders them as
 * JSON indented by two spaces for failure logs.
 */
package push.api.client;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenInfo {
	private final String token;
	private final String pushType;
	private final String userId;

	public TokenInfo(String token, String pushType, String userId) {
		this.token = token;
		this.pushType = pushType;
		this.userId = userId;
	}

	public String getPushType() {
		return pushType;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public String toString() {
		try {
			JSONObject object = new JSONObject()
					.put("token", token)
					.put("pushType", pushType)
					.put("userId", userId);
			return object.toString(2);
		} catch (JSONException e) {
			// Falls back to the default Object representation if building the JSON fails.
			return super.toString();
		}
	}
}
