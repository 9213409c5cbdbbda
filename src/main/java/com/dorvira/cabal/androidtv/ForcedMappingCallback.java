/*
 * Receives the result of a forced Gamebase mapping, which AddMappingCallback starts after an
 * already-mapped-to-other-member error. On success it sends "ok" to native code through
 * AccountSyncResult, like the normal mapping's success path. On failure it does nothing, so native
 * code gets no AccountSyncResult for that attempt.
 */
package com.dorvira.cabal.androidtv;

import android.util.Log;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;

class ForcedMappingCallback implements GamebaseDataCallback<AuthToken> {

    final AddMappingCallback addMappingCallback;

    public ForcedMappingCallback(AddMappingCallback addMappingCallback){
        this.addMappingCallback = addMappingCallback;
    }

    @Override
    public void onCallback(AuthToken authToken, GamebaseException exception) {
        handleForcedMappingResult(authToken, exception);
    }

    public void handleForcedMappingResult(AuthToken authToken, GamebaseException exception) {
        if (Gamebase.isSuccess(exception)) {
            Log.d("CABAL", "Add Mapping Forcibly successful");
            Gamebase.getUserID();
            CabalJNI.CallVoidFuncS("AccountSyncResult", "ok");
            return;
        }
    }
};
