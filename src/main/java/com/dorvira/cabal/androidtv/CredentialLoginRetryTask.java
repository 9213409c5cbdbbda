/*
 * Runs on a new thread after a failed credential login. It sleeps two seconds, then calls
 * CabalActivity.loginWithCredential with the activities kept by the callback, which starts a fresh
 * login with a new callback.
 */
package com.dorvira.cabal.androidtv;

class CredentialLoginRetryTask implements Runnable {
    final CredentialLoginCallback credentialLoginCallback;

    CredentialLoginRetryTask(CredentialLoginCallback credentialLoginCallback){
        this.credentialLoginCallback = credentialLoginCallback;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(2000);
            CabalActivity.loginWithCredential(credentialLoginCallback.cabalActivity, credentialLoginCallback.activity);
        }catch(InterruptedException e){}
    }
}
