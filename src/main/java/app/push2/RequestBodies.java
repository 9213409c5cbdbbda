/*
 * Serializes token and event request bodies to JSON strings. The register and update builders both
 * delegate to buildTokenBody and differ only in the message of the PushApiException (code -5) they
 * throw when JSONObject rejects a value. createEventBody builds its own object in the same way.
 */
package app.push2;

import com.cynovio.android.push.api.PushApiException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestBodies {
    static String createRegisterTokenBody(String contactType, String token, boolean notificationAgreement, boolean adAgreement, boolean nightAdAgreement, String timezoneId, String countryCode, String languageCode, String deviceId) throws PushApiException {
        try {
            return buildTokenBody(contactType, token, notificationAgreement, adAgreement, nightAdAgreement, timezoneId, countryCode, languageCode, deviceId);
        } catch (JSONException e) {
            throw new PushApiException(-5, "Failed to create register token body", e);
        }
    }

    static String createUpdateTokenBody(String contactType, String token, boolean notificationAgreement, boolean adAgreement, boolean nightAdAgreement, String timezoneId, String countryCode, String languageCode, String deviceId) throws PushApiException {
        try {
            return buildTokenBody(contactType, token, notificationAgreement, adAgreement, nightAdAgreement, timezoneId, countryCode, languageCode, deviceId);
        } catch (JSONException e) {
            throw new PushApiException(-5, "Failed to create update token body", e);
        }
    }

    /**
     * Throws JSONException instead of wrapping it, so each caller chooses its own error message.
     * The token goes under the key contact, the same key createEventBody uses.
     */
    static String buildTokenBody(String contactType, String token, boolean notificationAgreement, boolean adAgreement, boolean nightAdAgreement, String timezoneId, String countryCode, String languageCode, String deviceId) throws JSONException {
        JSONObject obj = new JSONObject();
        // With org.json, putting a null value removes the key, so a null token, type or id is left
        // out of the body rather than sent as null.
        obj.put("contact", token);
        obj.put("contactType", contactType);
        obj.put("countryCode", countryCode);
        obj.put("languageCode", languageCode);
        obj.put("timezoneId", timezoneId);
        // Booleans always have a value, so all three agreement flags appear in every token body.
        obj.put("notificationAgreement", notificationAgreement);
        obj.put("adAgreement", adAgreement);
        obj.put("nightAdAgreement", nightAdAgreement);
        obj.put("deviceId", deviceId);
        return obj.toString();
    }

    /**
     * Uses the same contact and contactType keys as the token body, plus messagePurpose and
     * eventDateTime as given.
     */
    static String createEventBody(String contactType, String token, String messagePurpose, String eventDateTime) throws PushApiException {
        try {
            JSONObject object = new JSONObject();
            object.put("contact", token);
            object.put("contactType", contactType);
            object.put("messagePurpose", messagePurpose);
            object.put("eventDateTime", eventDateTime);
            return object.toString();
        } catch (JSONException e) {
            throw new PushApiException(-5, "Failed to create event body", e);
        }
    }
}
