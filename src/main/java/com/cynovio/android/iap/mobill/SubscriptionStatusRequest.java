/*
 * Builds the subscription status query: sdk/v2.1/payments/userSubscriptions on the base URL, with
 * the query's parameters passed to MobillRequest. The JSON body holds channel GF, the user key and
 * the flag for including expired subscriptions.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 사용자 구독 상태 조회를 위한 Request 클래스.
 */
class SubscriptionStatusRequest extends MobillRequest {
    private final URL subscriptionUrl;
    /**
     * Holds the JSON body that getBody returns, not URL query parameters.
     */
    private final String query;

    /**
     * Constructor.
     *
     * @param baseUrl     Request Base URL.
     * @param appKey      API key code.
     * @param queryParams Query information.
     * @throws MalformedURLException Base URL 이 Invalid URL 한 경우.
     */
    SubscriptionStatusRequest(@NonNull URL baseUrl,
                              @NonNull String appKey,
                              @NonNull SubscriptionStatusQuery queryParams) throws MalformedURLException, JSONException {
        super(appKey, queryParams.getParameters());
        Uri uri = Uri.parse(baseUrl.toString()).buildUpon()
            .appendPath("sdk")
            .appendPath("v2.1")
            .appendPath("payments")
            .appendPath("userSubscriptions")
            .build();
        this.subscriptionUrl = new URL(uri.toString());
        this.query = buildBody(queryParams);
    }

    private static String buildBody(SubscriptionStatusQuery queryParams) throws JSONException {
        JSONObject body = new JSONObject();

        body.putOpt("userChannel", "GF");
        body.putOpt("userKey", queryParams.getUserId());
        // Written with putOpt like the other fields, so only a null value would be left out; the
        // user key above is omitted when it is null.
        body.putOpt("includeExpired", queryParams.isIncludeExpiredSubscriptions());

        return body.toString();
    }

    @Override
    public URL getUrl() {
        return subscriptionUrl;
    }

    @Override
    public String getBody() {
        return query;
    }
}
