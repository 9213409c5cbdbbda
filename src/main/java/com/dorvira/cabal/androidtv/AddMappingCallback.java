/*
 * Receives the result of a Gamebase add-mapping request for one provider and reports the outcome
 * to native code through the AccountSyncResult call. Success sends "ok". Codes 110 and 101 start a
 * thread running AddMappingRetryTask, which waits and calls addMappingAccount again with the
 * stored provider. An already-mapped-to-other-member error starts a forced mapping, and
 * ForcedMappingCallback handles its result. Every other failure sends "mismatch".
 */
package com.dorvira.cabal.androidtv;

import android.util.Log;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;

class AddMappingCallback implements GamebaseDataCallback<AuthToken> {

    /**
     * Read back by AddMappingRetryTask to reissue the same request, and passed as the Activity for
     * the forced mapping.
     */
    final CabalActivity cabalActivity;
    final String provider;

    AddMappingCallback(CabalActivity activity, String provider){
        this.cabalActivity = activity;
        this.provider = provider;
    }

    @Override
    public void onCallback(AuthToken authToken, GamebaseException exception) {
        handleAddMappingResult(authToken, exception);
    }

    public void handleAddMappingResult(AuthToken authToken, GamebaseException exception) {
        // Each branch returns, so one outcome path runs per callback. The retry and forced
        // branches send nothing here: the retried request's own callback or ForcedMappingCallback
        // reports later.
        if (Gamebase.isSuccess(exception)) {
            Log.d("CABAL", "Add Mapping successful");
            Gamebase.getUserID();
            CabalJNI.CallVoidFuncS("AccountSyncResult", "ok");
            return;
        }

        // transient network errors: retry after 2 seconds
        if (exception.getCode() == 110 ||
                exception.getCode() == 101) {
            Thread thread = new Thread(new AddMappingRetryTask(this));
            thread.start();
            return;
        }

        if (exception.getCode() == GamebaseError.AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER) {
            Log.e("CABAL", "Add Mapping failed- ALREADY_MAPPED_TO_OTHER_MEMBER");
            // The ticket is built from this failed exception, so the forced request targets the
            // same conflict that the failure reported.
            ForcingMappingTicket ticket = ForcingMappingTicket.from(exception);
            Gamebase.addMappingForcibly(cabalActivity, ticket, new ForcedMappingCallback(this));
            return;
        }

        if (exception.getCode() == GamebaseError.AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP) {
            Log.e("CABAL", "Add Mapping failed- ALREADY_HAS_SAME_IDP");
            CabalJNI.CallVoidFuncS("AccountSyncResult", "mismatch");
            return;
        }

        Log.e("CABAL", "Add Mapping failed- errorCode: " + exception.getCode() + "errorMessage: " + exception.getMessage());
        CabalJNI.CallVoidFuncS("AccountSyncResult", "mismatch");
    }
};
