/*
 * Shared helpers for HTTP-based push APIs that turn failures into PushApiException with distinct
 * codes: -1 for I/O errors, -3 for a null body, -5 for JSON that cannot be parsed, and the
 * server's resultCode otherwise.
 */
package push.api.client;

import com.cynovio.android.push.api.PushApiException;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;

public abstract class PushApiSupport {
	/**
	 * Example: status 404, message Not Found and a null body give "(404) Not Found" then a newline
	 * and "(empty)".
	 */
	protected static String describeResponse(HttpResponse response) {
		String body = response.getBody();
		if (body == null) {
			body = "(empty)";
		}
		return String.format(Locale.getDefault(), "(%d) %s\n%s", response.getStatusCode(), response.getStatusMessage(), body);
	}

	public static JSONObject parseJson(String json) throws PushApiException {
		if (json == null) {
			throw new PushApiException(-3, "Response body is empty");
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			throw new PushApiException(-5, "Failed to parse JSON from response body", e);
		}
	}

	protected HttpResponse executeRequest(HttpRequest request) throws PushApiException {
		try {
			return HttpClient.execute(request);
		} catch (IOException e) {
			throw new PushApiException(-1, "Failed to execute HTTP request", e);
		}
	}

	protected void checkHeader(JSONObject json) throws PushApiException {
		try {
			JSONObject header = json.getJSONObject("header");
			boolean isSuccessful = header.getBoolean("isSuccessful");
			int resultCode = header.getInt("resultCode");
            // Success needs both isSuccessful true and resultCode 0; either one alone still
            // throws.
            if (!isSuccessful || resultCode != 0) {
                String resultMessage = header.optString("resultMessage", "(no message)");
                throw new PushApiException(resultCode, resultMessage);
            }
		} catch (JSONException e) {
			// A missing header object or a missing isSuccessful or resultCode field also ends up
			// here as code -5.
			throw new PushApiException(-5, "Failed to parse JSON header", e);
		}
	}
}
