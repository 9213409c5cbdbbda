package push.api.client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to unregister one token of a push type. toString renders indented JSON for error logs.
 */
public class TokenUnregistration {
	private final String pushType;
	private final String token;

	public TokenUnregistration(String pushType, String token) {
		this.pushType = pushType;
		this.token = token;
	}

	public String getPushType() {
		return pushType;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		try {
			return new JSONObject()
					.put("pushType", pushType)
					.put("token", token)
					.toString(2);
		} catch (JSONException e) {
			return super.toString();
		}
	}
}
