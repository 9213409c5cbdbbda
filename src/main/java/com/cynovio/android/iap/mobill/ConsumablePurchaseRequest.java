/*
 * Builds the URL and JSON body for the consumable purchase query. The path is
 * sdk/v2.1/payments/consumable2 on the base URL, and the app key and the context's extras go to
 * MobillRequest.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ConsumablePurchaseRequest extends MobillRequest {
    private final URL url;
    private final String body;

    ConsumablePurchaseRequest(URL baseUrl,
                              String appKey,
                              String packageName,
                              UserContext context) throws MalformedURLException, JSONException {
        super(appKey, context.getExtras());
        Uri uri = Uri.parse(baseUrl.toString())
            .buildUpon()
            .appendPath("sdk")
            .appendPath("v2.1")
            .appendPath("payments")
            .appendPath("consumable2")
            .build();
        this.url = new URL(uri.toString());
        this.body = buildBody(packageName, context);
    }

    private static String buildBody(String packageName, UserContext context) throws JSONException {
        JSONObject body = new JSONObject();

        // When the context is not enabled, the package name is sent as a one-element marketIds
        // array, for example ["com.example.app"], rather than the single marketId string the
        // active purchase list sends. putOpt leaves out a null user key.
        if (!context.isEnabled()) {
            body.putOpt("marketIds", new JSONArray(Collections.singletonList(packageName)));
        }

        body.putOpt("userChannel", "GF");
        body.putOpt("userKey", context.getUserId());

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
