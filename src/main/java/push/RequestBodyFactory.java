/*
 * Serializes push API request payloads to JSON strings and turns any JSONException into
 * PushApiException code -5.
 */
package push;

import com.cynovio.android.push.api.PushApiException;

import org.json.JSONException;
import org.json.JSONObject;

abstract class RequestBodyFactory {
    static String registerTokenBody(String pushType, String token, String oldToken, String uid,
                                    boolean notification, boolean ad, boolean nightAd,
                                    String timezoneId, String country, String lang,
                                    String deviceId) throws PushApiException {
        try {
            final JSONObject json = new JSONObject();
            json.put("pushType", pushType);
            json.put("token", token);
            // oldToken is written only when non-null; the other strings are put as given, and
            // JSONObject.put with a null value leaves that key out.
            if (oldToken != null) {
                json.put("oldToken", oldToken);
            }
            // The three agreement flags are always present as JSON booleans.
            json.put("isNotificationAgreement", notification);
            json.put("isAdAgreement", ad);
            json.put("isNightAdAgreement", nightAd);
            json.put("timezoneId", timezoneId);
            json.put("country", country);
            json.put("language", lang);
            json.put("uid", uid);
            json.put("deviceId", deviceId);
            return json.toString();
        } catch (JSONException e) {
            throw new PushApiException(-5, "Failed to create register token body", e);
        }
    }

    static String eventBody(String event, String eventDateTime, JSONObject messageDeliveryReceiptData) throws PushApiException {
        try {
            final JSONObject json = new JSONObject();
            json.put("event", event);
            json.put("eventDateTime", eventDateTime);
            if (messageDeliveryReceiptData != null) {
                // Nested as a JSON object rather than a string, and left out entirely when null.
                json.put("messageDeliveryReceiptData", messageDeliveryReceiptData);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new PushApiException(-5, "Failed to create event body", e);
        }
    }
}
