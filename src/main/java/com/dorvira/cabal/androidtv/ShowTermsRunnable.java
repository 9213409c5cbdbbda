/*
 * Shows the Gamebase terms view and stores the user's push choices once they come back, acting
 * only when the agree-terms value captured at construction is 0. On success it copies the returned
 * push configuration into CabalActivity.savedPushConfiguration and marks the terms agreed in the
 * AgreeDbHelper. It also saves the push, ad and night-ad flags to the activity's preferences, so a
 * later onCreate can rebuild the configuration. On failure it waits two seconds on a new thread
 * and calls showGamebaseTerms again, which reads the stored value afresh and posts a new instance
 * to the UI thread.
 */
package com.dorvira.cabal.androidtv;

import android.content.SharedPreferences;
import android.util.Log;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseShowTermsViewResult;

class ShowTermsRunnable implements Runnable {
    final CabalActivity cabalActivity;
    final int resultCode;
    final AgreeDbHelper agreeDbHelper;

    ShowTermsRunnable(CabalActivity cabalActivity, int resultCode, AgreeDbHelper agreeDbHelper){
        this.cabalActivity = cabalActivity;
        this.resultCode = resultCode;
        this.agreeDbHelper = agreeDbHelper;
    }
    
    @Override
    public void run() {
        // resultCode is the agree-terms value read by showGamebaseTerms, and any non-zero value
        // skips the view.
        if (resultCode != 0) return;

        GamebaseTermsConfiguration configuration;
        configuration = GamebaseTermsConfiguration.newBuilder().build();

        Gamebase.Terms.showTermsView(cabalActivity, configuration, (containerData, exception) -> {
            if (Gamebase.isSuccess(exception)) {

                Log.d("GamebaseTerms", "showterms isSuccess");
                GamebaseShowTermsViewResult terms = GamebaseShowTermsViewResult.from(containerData);
                // A null result leaves savedPushConfiguration and the stored agreement untouched,
                // so the terms are shown again on the next onCreate.
                if (terms == null) {
                    return;
                }

                // This static field is shared with CabalActivity.registerGamebasePush, which uses
                // it at the next successful login.
                CabalActivity.savedPushConfiguration = terms.pushConfiguration;
                Log.d("GamebaseTerms","showterms savedPushConfiguration");
                if (CabalActivity.savedPushConfiguration != null) {
                    // Agreement is recorded only when a push configuration came back; with a null
                    // configuration the terms stay unagreed.
                    agreeDbHelper.setAgreeTerms(1);
                    SharedPreferences.Editor editor = CabalActivity.getAdjustFunnelPreference(cabalActivity).edit();
                    Log.d("GamebaseTerms","enablePush " + CabalActivity.savedPushConfiguration.pushEnabled);
                    editor.putBoolean("enablePush", CabalActivity.savedPushConfiguration.pushEnabled);
                    // The same editor is reused, and each commit writes just the flag put before
                    // it.
                    editor.commit();

                    editor.putBoolean("adAgreement", CabalActivity.savedPushConfiguration.adAgreement);
                    Log.d("GamebaseTerms","adAgreement " + CabalActivity.savedPushConfiguration.adAgreement);
                    editor.commit();

                    editor.putBoolean("adagreementNight", CabalActivity.savedPushConfiguration.adAgreementNight);
                    Log.d("GamebaseTerms","adAgreementNight " + CabalActivity.savedPushConfiguration.adAgreementNight);
                    editor.commit();
                }
            } else {
                Log.e("CABAL", "ShowTerms failed- errorCode: " + exception.getCode() + "errorMessage: " + exception.getMessage());

                // The wait happens on a separate thread so the thread running this callback is not
                // blocked; showGamebaseTerms then posts back to the UI thread.
                Thread thread = new Thread(() -> {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception ex) {
                    }
                    cabalActivity.showGamebaseTerms(this.agreeDbHelper);
                });
                thread.start();

            }
        });
    }
};
