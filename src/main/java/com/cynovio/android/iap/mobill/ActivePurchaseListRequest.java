/*
 * Builds the URL and JSON body for the active purchase list query. The path is
 * sdk/v2.1/payments/activePurchaseList on the base URL, and the app key and the signature's extras
 * go to MobillRequest.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class ActivePurchaseListRequest extends MobillRequest {
    private final URL url;
    private final String body;

    ActivePurchaseListRequest(URL baseUrl, String appKey, String packageName, UserInfo signature) throws MalformedURLException, JSONException {
        super(appKey, signature.getExtras());
        Uri uri = Uri.parse(baseUrl.toString())
            .buildUpon()
            .appendPath("sdk")
            .appendPath("v2.1")
            .appendPath("payments")
            .appendPath("activePurchaseList")
            .build();
        this.url = new URL(uri.toString());
        this.body = buildBody(packageName, signature);
    }

    private static String buildBody(String packageName, UserInfo signature) throws JSONException {
        JSONObject body = new JSONObject();

        // marketId, the package name, is sent only when the signature reports not enabled.
        // userChannel is always GF, and putOpt leaves out a null user key.
        if (! signature.isEnabled()) {
            body.putOpt("marketId", packageName);
        }

        body.putOpt("userChannel", "GF");
        body.putOpt("userKey", signature.getUserId());

        return body.toString();
    }

    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    public String getBody() {
        return body;
    }
}
