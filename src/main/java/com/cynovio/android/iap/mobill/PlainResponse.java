package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * Parses a response body through MobillResponse and relies only on inherited accessors.
 */
class PlainResponse extends MobillResponse {
    PlainResponse(@NonNull String rawBody) throws JSONException {
        super(rawBody);
    }
}
