/*
 * Handles the result of the credential login started by CabalActivity.onLoginWithCredential.
 * Success only logs and reads the user ID. Codes 110 and 101 start a thread running
 * CredentialLoginRetryTask, which repeats the whole credential login after two seconds. A
 * banned-member error stores the ban's user ID under "BanInfo" in the activity's preferences, and
 * anything else is logged. Unlike LoginCallback, nothing is sent to native code.
 */
package com.dorvira.cabal.androidtv;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;

class CredentialLoginCallback implements GamebaseDataCallback<AuthToken> {

    final CabalActivity cabalActivity;
    final Activity activity;

    /**
     * The parameter names are swapped relative to the fields: the CabalActivity goes to
     * cabalActivity and the plain Activity to activity, and the retry task passes them back in
     * that order.
     */
    CredentialLoginCallback(CabalActivity activity, Activity cabalActivity) {
        this.cabalActivity = activity;
        this.activity = cabalActivity;
    }

    @Override
    public void onCallback(AuthToken authToken, GamebaseException exception) {
        handleLoginResult(authToken, exception);
    }

    public void handleLoginResult(AuthToken authToken, GamebaseException exception) {
        if (Gamebase.isSuccess(exception)) {
            Log.d("CABAL", "Login successful");
            String UserID = Gamebase.getUserID();
            return;
        }

        // transient network errors: retry after 2 seconds
        if (exception.getCode() == 110 ||
                exception.getCode() == 101) {
            Thread thread = new Thread(new CredentialLoginRetryTask(this));
            thread.start();
            return;
        }

        // 7: banned user
        if (exception.getCode() == GamebaseError.BANNED_MEMBER) {
            BanInfo banInfo = BanInfo.from(exception);
            SharedPreferences.Editor editor = CabalActivity.getAdjustFunnelPreference(cabalActivity).edit();
            Log.d("Gamebase UserBanInfo", "BanInfo " + banInfo.userId);
            editor.putString("BanInfo", banInfo.userId);
            // commit writes synchronously, so the ban entry is stored before this callback
            // returns.
            editor.commit();
            return;
        }

        Log.e("CABAL", "Login failed- errorCode: " + exception.getCode() + "errorMessage: " + exception.getMessage());
    }
};
