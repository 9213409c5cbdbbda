// Stand-in for Google Sign-In's GoogleSignInResult (the outcome of one sign-in). The app's code
// uses only its class name, as the domain of a sign-in error.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInResult {
    private GoogleSignInResult() {
    }
}
