// Stand-in for Google Sign-In's GoogleSignInClient. Silent sign-in gives back the account of the
// last completed sign-in in this process, or fails with SIGN_IN_REQUIRED; the sign-in intent
// carries the options to the (absent) sign-in screen; sign-out and revoking access forget the
// account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
            source.setResult(account);
        } else {
            source.setException(new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED, "no signed-in account"));
        }
        return source.getTask();
    }

    public Intent getSignInIntent() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : options.getScopes()) {
            scopes.add(scope.getScopeUri());
        }
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .setPackage(context.getPackageName())
                .putExtra("idTokenClientId", options.getIdTokenClientId())
                .putExtra("serverAuthCodeClientId", options.getServerAuthCodeClientId())
                .putStringArrayListExtra("scopes", scopes);
    }

    public Task<Void> signOut() {
        GoogleSignIn.forget();
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public Task<Void> revokeAccess() {
        return signOut();
    }
}
