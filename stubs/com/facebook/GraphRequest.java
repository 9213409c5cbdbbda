// Stand-in for the Facebook SDK's GraphRequest. No Graph API server is reached: the "me" request
// answers with what the access token itself tells, the user's id, and fails when there is no
// token. The answer arrives on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response;
            JSONObject me = null;
            if (accessToken == null) {
                response = new GraphResponse(null, new FacebookRequestError(
                        new FacebookException("An access token is required to request the current user")));
            } else {
                try {
                    me = new JSONObject().put("id", accessToken.getUserId());
                    response = new GraphResponse(me, null);
                } catch (JSONException e) {
                    response = new GraphResponse(null, new FacebookRequestError(new FacebookException(e.getMessage())));
                }
            }
            if (callback != null) {
                callback.onCompleted(me, response);
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
