// Stand-in for the Facebook SDK's AccessToken: the token of the signed-in Facebook user. The
// current token is the one the last login handed back (see LoginManager); like the SDK, it is
// cached in the app's preferences (of the context given to FacebookSdk.sdkInitialize), so it
// outlives the activity and belongs to the app's data. There is no token server, so a refresh
// hands back the current token unchanged, and fails when there is none.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

public final class AccessToken implements Serializable {
    private static final String CACHE = "com.facebook.AccessTokenManager.SharedPreferences";

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    private static SharedPreferences cache() {
        Context context = FacebookSdk.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        SharedPreferences cache = cache();
        String token = cache == null ? null : cache.getString("token", null);
        return token == null ? null : new AccessToken(token, cache.getString("userId", null));
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        SharedPreferences cache = cache();
        if (cache == null) {
            return;
        }
        if (token == null) {
            cache.edit().clear().apply();
        } else {
            cache.edit().putString("token", token.token).putString("userId", token.userId).apply();
        }
    }

    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        AccessToken current = getCurrentAccessToken();
        if (callback == null) {
            return;
        }
        if (current == null) {
            callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
        } else {
            callback.OnTokenRefreshed(current);
        }
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + "}";
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
