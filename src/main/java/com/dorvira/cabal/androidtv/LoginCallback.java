/*
 * Handles the result of a provider login started by CabalActivity.onLogin. On success it gives the
 * user ID to the Xigncode client, sends provider, user ID and access token to native code through
 * LoginEGMP, and registers push. Codes 110 and 101 start a LoginRetryTask thread that repeats
 * onLogin for the same provider after two seconds. A banned-member error stores the ban's user ID
 * under "BanInfo", and other failures are only logged.
 */
package com.dorvira.cabal.androidtv;

import android.content.SharedPreferences;
import android.util.Log;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.wellbia.xigncode.XigncodeClient;

class LoginCallback implements GamebaseDataCallback<AuthToken> {

    final CabalActivity cabalActivity;
    final String provider;

    LoginCallback(CabalActivity activity, String provider){
        this.cabalActivity = activity;
        this.provider = provider;
    }

    @Override
    public void onCallback(AuthToken authToken, GamebaseException exception) {
        handleLoginResult(authToken, exception);
    }

    public void handleLoginResult(AuthToken authToken, GamebaseException exception) {
        if (Gamebase.isSuccess(exception)) {
            String UserID = Gamebase.getUserID();
            Log.d("Gamebase", "Login Success " + UserID);
            XigncodeClient.getInstance().setUserInfo(UserID);
            // The provider sent is the last logged-in provider as Gamebase reports it, not the
            // provider field.
            CabalJNI.CallVoidFuncSSS("LoginEGMP", Gamebase.getLastLoggedInProvider(), Gamebase.getUserID(), Gamebase.getAccessToken());
            // registerGamebasePush skips registration while savedPushConfiguration is null, which
            // holds until the terms have been agreed.
            cabalActivity.registerGamebasePush();
            return;
        }

        // transient network errors: retry after 2 seconds
        if (exception.getCode() == 110 ||
                exception.getCode() == 101) {
            Thread thread = new Thread(new LoginRetryTask(this));
            thread.start();
            return;
        }

        // 7: banned user
        if (exception.getCode() == GamebaseError.BANNED_MEMBER) {
            BanInfo banInfo = BanInfo.from(exception);
            SharedPreferences.Editor editor = CabalActivity.getAdjustFunnelPreference(cabalActivity).edit();
            Log.d("Gamebase UserBanInfo", "BanInfo " + banInfo.userId);
            editor.putString("BanInfo", banInfo.userId);
            editor.commit();
            return;
        }
        Log.e("CABAL", "Login failed- errorCode: " + exception.getCode() + "errorMessage: " + exception.getMessage());
    }
};
