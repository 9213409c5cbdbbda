// Stand-in for Google Sign-In's GoogleSignIn entry point. No sign-in screen exists here: the
// sign-in intent (action ACTION_SIGN_IN) is answered by whoever plays that screen, with a result
// intent that carries the GoogleSignInAccount (Serializable) under EXTRA_ACCOUNT, or a status code
// under EXTRA_STATUS. A null result intent is an INTERNAL_ERROR; one with neither is a cancelled
// sign-in. The last account signed in this way is kept until sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    public static final String EXTRA_STATUS = "googleSignInStatus";

    private static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    static synchronized void forget() {
        lastAccount = null;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        if (data == null) {
            source.setException(new ApiException(CommonStatusCodes.INTERNAL_ERROR, "no sign-in result"));
            return source.getTask();
        }
        Object account = data.getSerializableExtra(EXTRA_ACCOUNT);
        if (account instanceof GoogleSignInAccount) {
            synchronized (GoogleSignIn.class) {
                lastAccount = (GoogleSignInAccount) account;
            }
            source.setResult((GoogleSignInAccount) account);
        } else {
            int status = data.getIntExtra(EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
            source.setException(new ApiException(status, GoogleSignInStatusCodes.getStatusCodeString(status)));
        }
        return source.getTask();
    }
}
