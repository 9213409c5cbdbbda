// Stand-in for the Facebook SDK's AccessToken: the token of the signed-in Facebook user. The
// current token is the one the last login handed back (see LoginManager); there is no token
// server, so a refresh hands back the current token unchanged, and fails when there is none.
package com.facebook;

import java.io.Serializable;

public final class AccessToken implements Serializable {
    private static AccessToken currentAccessToken;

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

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        currentAccessToken = token;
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
