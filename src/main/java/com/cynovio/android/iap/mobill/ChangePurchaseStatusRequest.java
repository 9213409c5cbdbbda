/*
 * Builds the request that changes a purchase's status. The server base URL gains the path
 * sdk/v2.1/payments/change, and the body is a JSON object holding the access token and the new
 * status. The purchase parameters' extras are passed up as extra headers.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class ChangePurchaseStatusRequest extends MobillRequest {

    private final String requestBody;
    private final URL changeUrl;


    ChangePurchaseStatusRequest(URL url, String appKey, PurchaseParams purchaseParams) throws MalformedURLException, JSONException {
        super(appKey, purchaseParams.getExtras());

        // Path segments are appended to whatever path the base already has, so a base ending in
        // /api becomes /api/sdk/v2.1/payments/change.
        Uri.Builder builder = Uri.parse(url.toString()).buildUpon();
        builder.appendPath("sdk")
               .appendPath("v2.1")
               .appendPath("payments")
               .appendPath("change");

        changeUrl = new URL(builder.build().toString());
        requestBody = buildBody(purchaseParams);
    }

    private String buildBody(PurchaseParams purchaseParams) throws JSONException {
        return new JSONObject()
                    .putOpt("accessToken", purchaseParams.getAccessToken())
                    .putOpt("status", purchaseParams.getPurchaseStatus())
                .toString();
    }

    @Override
    public URL getUrl() {
        return changeUrl;
    }

    @Override
    public String getBody() {
        return requestBody;
    }
}
