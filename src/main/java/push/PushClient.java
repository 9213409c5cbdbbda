/*
 * Push API client that builds URLs with PushUrlBuilder, bodies with RequestBodyFactory and
 * requests with HttpRequests, then runs them through the inherited executeRequest. Each call
 * follows the same order: build, log, execute, reject a non-successful response with code -4,
 * parse the body with parseJson and pass it to checkHeader. fetchTokenDetails also maps the nested
 * token object into a TokenDetail and reports parse failures as code -5. The PushUrlBuilder is the
 * only state and is fixed at construction.
 */
package push;

import core.Logger2;

import config.ClientConfig;

import util.JsonFormatter;

import push.api.client.PushApiSupport;

import push.api.client.TokenDetail;

import com.cynovio.android.push.api.PushApiException;

import org.json.JSONException;
import org.json.JSONObject;

import http.HttpResponse;

public class PushClient extends PushApiSupport {

    private final PushUrlBuilder urls;

    public PushClient(ClientConfig environment) {
        this(new PushUrlBuilder(environment));
    }

    /**
     * Maps a token JSON object to a TokenDetail; each field read with getString or getBoolean is
     * required and throws JSONException when missing, while the two agreement timestamps fall back
     * to null.
     */
    static TokenDetail parseTokenInfo(JSONObject json) throws JSONException {
        final String pushType = json.getString("pushType");
        final String token = json.getString("token");
        final String uid = json.getString("uid");
        final String country = json.getString("country");
        final String language = json.getString("language");
        final String timezoneId = json.getString("timezoneId");
        final boolean notificationAgreement = json.getBoolean("isNotificationAgreement");
        // Fallback for responses without the ad agreement flags: language "ko" gives false and any
        // other language gives true, e.g. language "en" with no isAdAgreement yields adAgreement
        // true.
        final boolean legacyAdAgreement = "ko".equals(language) == false;
        final boolean adAgreement = json.has("isAdAgreement") ? json.getBoolean("isAdAgreement") : legacyAdAgreement;
        final boolean nightAdAgreement = json.has("isNightAdAgreement") ? json.getBoolean("isNightAdAgreement") : legacyAdAgreement;
        final String deviceId = json.getString("deviceId");
        final String updatedDateTime = json.getString("updatedDateTime");
        final String adAgreementDateTime = json.optString("adAgreementDateTime", null);
        final String nightAdAgreementDateTime = json.optString("nightAdAgreementDateTime", null);
        final String activatedDateTime = json.getString("activatedDateTime");
        return new TokenDetail(pushType, token, uid, country, language, timezoneId,
                notificationAgreement, adAgreement, nightAdAgreement,
                deviceId, updatedDateTime,
                adAgreementDateTime, nightAdAgreementDateTime,
                activatedDateTime);
    }

    public TokenDetail fetchTokenDetails(String appKey, String pushType, String oldToken) throws PushApiException {
        final String url = urls.tokenUrlWithPushType(appKey, pushType, oldToken);
        Logger2.log("PushApi", "fetchTokenDetails,url=" + url);

        final HttpResponse response = executeRequest(HttpRequests.get(url));
        // Any non-successful HTTP status becomes code -4 with describeResponse as the message,
        // before the body is read.
        if (response.isSuccessful() == false) {
            throw new PushApiException(-4, describeResponse(response));
        }
        final String responseBody = response.getBody();
        Logger2.log("PushApi", "fetchTokenDetails,response=" + responseBody);

        final JSONObject responseJson = parseJson(responseBody);
        // checkHeader runs on the whole response before the token object is read.
        checkHeader(responseJson);

        try {
            final JSONObject tokenJson = responseJson.getJSONObject("token");
            return parseTokenInfo(tokenJson);
        } catch (JSONException e) {
            // A missing token object, or a missing required field inside it, is reported as code
            // -5.
            throw new PushApiException(-5, "Failed to parse token info", e);
        }
    }

    public void registerToken(String appKey, String pushType, String token, String oldToken,
                              String uid,
                              boolean notification, boolean ad, boolean nightAd,
                              String timezoneId, String country, String lang,
                              String deviceId) throws PushApiException {
        final String url = urls.tokensUrl(appKey);
        final String requestBody = RequestBodyFactory.registerTokenBody(pushType, token, oldToken, uid,
                notification, ad, nightAd,
                timezoneId, country, lang, deviceId);

        Logger2.log("PushApi", "registerToken,url=" + url);
        // Pretty-printing only feeds the log; a JSONException here is ignored so the request is
        // still sent.
        try {
            Logger2.log("PushApi", "registerToken,request=" + new JsonFormatter(requestBody).format());
        } catch (JSONException ignored) {
        }

        final HttpResponse response = executeRequest(HttpRequests.post(url, requestBody));
        if (response.isSuccessful() == false) {
            throw new PushApiException(-4, describeResponse(response));
        }
        final String responseBody = response.getBody();
        Logger2.log("PushApi", "registerToken,response=" + responseBody);

        final JSONObject json = parseJson(responseBody);
        // Success is signalled by returning normally; the parsed body is only checked, not
        // returned.
        checkHeader(json);
    }

    public void sendEvent(String appKey, String event, String eventDateTime, JSONObject messageDeliveryReceiptData) throws PushApiException {
        // Events post to the receipt endpoint, which sits on a different host from the token
        // calls.
        final String url = urls.messageReceiptUrl(appKey);
        final String requestBody = RequestBodyFactory.eventBody(event, eventDateTime, messageDeliveryReceiptData);

        Logger2.log("PushApi", "sendEvent,url=" + url);
        try {
            Logger2.log("PushApi", "sendEvent,request=" + new JsonFormatter(requestBody).format());
        } catch (JSONException ignored) {
        }

        final HttpResponse response = executeRequest(HttpRequests.post(url, requestBody));
        if (response.isSuccessful() == false) {
            throw new PushApiException(-4, describeResponse(response));
        }
        final String responseBody = response.getBody();
        Logger2.log("PushApi", "sendEvent,response=" + responseBody);

        final JSONObject json = parseJson(responseBody);
        checkHeader(json);
    }

    public void deleteToken(String appKey, String pushType, String oldToken) throws PushApiException {
        // Uses the same URL shape as fetchTokenDetails, sent as DELETE.
        final String url = urls.tokenUrlForPushType(appKey, pushType, oldToken);
        Logger2.log("PushApi", "deleteToken,url=" + url);

        final HttpResponse response = executeRequest(HttpRequests.delete(url));
        if (response.isSuccessful() == false) {
            throw new PushApiException(-4, describeResponse(response));
        }
        final String responseBody = response.getBody();
        Logger2.log("PushApi", "deleteToken,response=" + responseBody);

        final JSONObject json = parseJson(responseBody);
        checkHeader(json);
    }


    /**
     * Package-private constructor taking a ready PushUrlBuilder; the public constructor delegates
     * here.
     */
    PushClient(PushUrlBuilder urls) {
        this.urls = urls;
    }
}
