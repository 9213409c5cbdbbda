/*
 * Calls the push token and delivery-event endpoints over HTTP: it registers, fetches, updates and
 * deletes a device token, and reports a delivery event. Each call maps its type argument to the
 * server's form and builds the URL with NotificationHubUrls and the body with RequestBodies. It
 * then sends the request through HttpRequests and executeRequest and runs checkHeader on the
 * parsed response. Token calls turn the response's contact object into a TokenDetail through
 * parseContact. Failures surface as PushApiException: -4 for an unsuccessful HTTP status and -5
 * for unreadable JSON. An unknown type argument throws IllegalArgumentException before any request
 * is sent.
 */
package app.push2;

import core.Logger2;

import config.ClientConfig;
import util.JsonFormatter;

import push.api.client.PushApiSupport;
import push.api.client.TokenDetail;

import com.cynovio.android.push.api.PushApiException;

import org.json.JSONException;
import org.json.JSONObject;

import http.HttpRequest;
import http.HttpResponse;

public class NotificationHubApi extends PushApiSupport {
    private final NotificationHubUrls urlBuilder;

    public NotificationHubApi(ClientConfig zone) {
        this.urlBuilder = new NotificationHubUrls(zone);
    }

    /**
     * Reads fields with getString and getBoolean, so a missing required key throws JSONException,
     * which the callers wrap as -5. Only the two agreement flags and the two agreement date-times
     * may be absent. The recipient index comes from the caller, not from the JSON.
     */
    static TokenDetail parseContact(JSONObject contactJson, String recipientIndex) throws JSONException {
        String contactType = contactJson.getString("contactType");
        String token = contactJson.getString("token");
        String countryCode = contactJson.getString("countryCode");
        String languageCode = contactJson.getString("languageCode");
        String timezoneId = contactJson.getString("timezoneId");
        boolean notificationAgreement = contactJson.getBoolean("notificationAgreement");
        // Missing ad agreements default to false for Korean and true otherwise.
        boolean isKorean = languageCode.equals("ko");
        // Example: languageCode "ko" with no adAgreement key gives false, and "en" gives true;
        // nightAdAgreement follows the same rule independently.
        boolean adAgreement = contactJson.has("adAgreement") ? contactJson.getBoolean("adAgreement") : !isKorean;
        boolean nightAdAgreement = contactJson.has("nightAdAgreement") ? contactJson.getBoolean("nightAdAgreement") : !isKorean;
        String deviceId = contactJson.getString("deviceId");
        String updatedDateTime = contactJson.getString("updatedDateTime");
        // optString with a null fallback leaves these two date-times null when absent.
        String adAgreementDateTime = contactJson.optString("adAgreementDateTime", null);
        String nightAdAgreementDateTime = contactJson.optString("nightAdAgreementDateTime", null);
        String activatedDateTime = contactJson.getString("activatedDateTime");
        // The response's contact type is shortened, so TokenDetail holds FCM or ADM rather than
        // the TOKEN_ form sent in requests.
        return new TokenDetail(toServerContactType(contactType), token, recipientIndex, countryCode, languageCode, timezoneId, notificationAgreement, adAgreement, nightAdAgreement, deviceId, updatedDateTime, adAgreementDateTime, nightAdAgreementDateTime, activatedDateTime);
    }

    /**
     * Inverse of toServerPushType: the response value TOKEN_FCM becomes FCM. An unknown value
     * throws IllegalArgumentException, which the JSONException handlers in the callers do not
     * catch.
     */
    private static String toServerContactType(String value) {
        switch (value) {
            case "TOKEN_FCM":
                return "FCM";
            case "TOKEN_ADM":
                return "ADM";
            default:
                throw new IllegalArgumentException("Unknown contactType: " + value);
        }
    }

    /**
     * RECEIVED is renamed DELIVERED while OPENED passes through unchanged; the result becomes the
     * last segment of the event URL.
     */
    private static String toServerEventType(String value) {
        switch (value) {
            case "RECEIVED":
                return "DELIVERED";
            case "OPENED":
                return "OPENED";
            default:
                throw new IllegalArgumentException("Unknown eventType: " + value);
        }
    }

    /**
     * Request direction: FCM becomes TOKEN_FCM, which is used in the contactType query parameter
     * and in request bodies.
     */
    private static String toServerPushType(String value) {
        switch (value) {
            case "FCM":
                return "TOKEN_FCM";
            case "ADM":
                return "TOKEN_ADM";
            default:
                throw new IllegalArgumentException("Unknown pushType: " + value);
        }
    }

    /**
     * Sends a GET to the single-token URL with the TOKEN_ type as a query parameter, and parses
     * the returned contact with the recipient index passed in here.
     */
    public TokenDetail fetchTokenDetails(String appKey, String contactType, String recipientIndex, String contactIndex) throws PushApiException {
        String serverPushType = toServerPushType(contactType);
        String url = this.urlBuilder.recipientTokenUrl(serverPushType, recipientIndex, contactIndex);
        Logger2.log("NotificationHubApi", "fetchTokenDetails,url=" + url);
        HttpRequest request = HttpRequests.get(url, appKey);
        HttpResponse response = executeRequest(request);
        if (!response.isSuccessful()) {
            throw new PushApiException(-4, PushApiSupport.describeResponse(response));
        }
        String body = response.getBody();
        Logger2.log("NotificationHubApi", "fetchTokenDetails,response=" + body);
        JSONObject responseJson = PushApiSupport.parseJson(body);
        // The parsed response passes through checkHeader before the contact object is read.
        checkHeader(responseJson);
        try {
            return parseContact(responseJson.getJSONObject("contact"), recipientIndex);
        } catch (JSONException e) {
            throw new PushApiException(-5, "Failed to parse token info", e);
        }
    }

    /**
     * The argument order puts contactIndex before recipientIndex, the reverse of
     * fetchTokenDetails. Sends a PUT to the contact's token URL, which has no contactType query
     * parameter; the type goes in the body instead.
     */
    public TokenDetail updateToken(String appKey, String contactType, String token, String contactIndex, String recipientIndex, boolean notificationAgreement, boolean adAgreement, boolean nightAdAgreement, String timezoneId, String countryCode, String languageCode, String deviceId) throws PushApiException {
        String url = this.urlBuilder.contactTokenUrl(recipientIndex, contactIndex);
        String requestContactType = toServerPushType(contactType);
        String requestBody = RequestBodies.createUpdateTokenBody(requestContactType, token, notificationAgreement, adAgreement, nightAdAgreement, timezoneId, countryCode, languageCode, deviceId);
        Logger2.log("NotificationHubApi", "updateToken,url=" + url);
        // Pretty-printing serves only the log: a JSONException from the formatter skips the log
        // line, and the request is still sent.
        try {
            Logger2.log("NotificationHubApi", "updateToken,request=" + new JsonFormatter(requestBody).format());
        } catch (JSONException e) {
        }
        HttpRequest request = HttpRequests.put(url, appKey, requestBody);
        HttpResponse response = executeRequest(request);
        if (!response.isSuccessful()) {
            throw new PushApiException(-4, PushApiSupport.describeResponse(response));
        }
        String body = response.getBody();
        Logger2.log("NotificationHubApi", "updateToken,response=" + body);
        JSONObject responseJson = PushApiSupport.parseJson(body);
        checkHeader(responseJson);
        try {
            return parseContact(responseJson.getJSONObject("contact"), recipientIndex);
        } catch (JSONException e2) {
            throw new PushApiException(-5, "Failed to parse token info", e2);
        }
    }

    /**
     * Sends a POST to the recipient's token collection URL with the same body shape as
     * updateToken, and parses the created contact from the response.
     */
    public TokenDetail registerToken(String appKey, String contactType, String token, String recipientIndex, boolean notificationAgreement, boolean adAgreement, boolean nightAdAgreement, String timezoneId, String countryCode, String languageCode, String deviceId) throws PushApiException {
        String url = this.urlBuilder.recipientTokensUrl(recipientIndex);
        String requestContactType = toServerPushType(contactType);
        String requestBody = RequestBodies.createRegisterTokenBody(requestContactType, token, notificationAgreement, adAgreement, nightAdAgreement, timezoneId, countryCode, languageCode, deviceId);
        Logger2.log("NotificationHubApi", "registerToken,url=" + url);
        try {
            Logger2.log("NotificationHubApi", "registerToken,request=" + new JsonFormatter(requestBody).format());
        } catch (JSONException e) {
        }
        HttpRequest request = HttpRequests.post(url, appKey, requestBody);
        HttpResponse response = executeRequest(request);
        if (!response.isSuccessful()) {
            throw new PushApiException(-4, PushApiSupport.describeResponse(response));
        }
        String body = response.getBody();
        Logger2.log("NotificationHubApi", "registerToken,response=" + body);
        JSONObject responseJson = PushApiSupport.parseJson(body);
        checkHeader(responseJson);
        try {
            return parseContact(responseJson.getJSONObject("contact"), recipientIndex);
        } catch (JSONException e2) {
            throw new PushApiException(-5, "Failed to parse token info", e2);
        }
    }

    /**
     * Unlike the token calls, this puts the event's contact type into the body unmapped and takes
     * the app key from the event, not from a parameter. The URL uses the push host rather than the
     * token host.
     */
    public void sendEvent(String eventType, String eventDateTime, ContactDeliveryEvent delivery) throws PushApiException {
        String serverEventType = toServerEventType(eventType);
        String url = this.urlBuilder.pushEventUrl(delivery.getMessageId(), delivery.getRecipientIndex(), delivery.getContactIndex(), serverEventType);
        String requestContactType = delivery.getContactType();
        String requestBody = RequestBodies.createEventBody(requestContactType, delivery.getContact(), delivery.getMessagePurpose(), eventDateTime);
        Logger2.log("NotificationHubApi", "sendEvent,url=" + url);
        try {
            Logger2.log("NotificationHubApi", "sendEvent,request=" + new JsonFormatter(requestBody).format());
        } catch (JSONException e) {
        }
        HttpRequest request = HttpRequests.post(url, delivery.getAppKey(), requestBody);
        HttpResponse response = executeRequest(request);
        if (!response.isSuccessful()) {
            throw new PushApiException(-4, PushApiSupport.describeResponse(response));
        }
        String body = response.getBody();
        Logger2.log("NotificationHubApi", "sendEvent,response=" + body);
        JSONObject responseJson = PushApiSupport.parseJson(body);
        checkHeader(responseJson);
    }

    /**
     * Deletes by contact index and type alone, with no recipient index; the response is checked,
     * but nothing is returned.
     */
    public void deleteToken(String appKey, String contactType, String contactIndex) throws PushApiException {
        String serverPushType = toServerPushType(contactType);
        String url = this.urlBuilder.tokenUrl(serverPushType, contactIndex);
        Logger2.log("NotificationHubApi", "deleteToken,url=" + url);
        HttpRequest request = HttpRequests.delete(url, appKey);
        HttpResponse response = executeRequest(request);
        if (!response.isSuccessful()) {
            throw new PushApiException(-4, PushApiSupport.describeResponse(response));
        }
        String body = response.getBody();
        Logger2.log("NotificationHubApi", "deleteToken,response=" + body);
        JSONObject responseJson = PushApiSupport.parseJson(body);
        checkHeader(responseJson);
    }
}
