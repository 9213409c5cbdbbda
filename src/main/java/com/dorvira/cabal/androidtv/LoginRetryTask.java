/*
 * Sleeps two seconds on its own thread, then calls onLogin again with the provider stored in the
 * LoginCallback, which creates a new callback for that attempt.
 */
package com.dorvira.cabal.androidtv;

class LoginRetryTask implements Runnable {
    final LoginCallback loginCallback;

    LoginRetryTask(LoginCallback loginCallback){
        this.loginCallback = loginCallback;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(2000);
            loginCallback.cabalActivity.onLogin(loginCallback.provider);
        }catch(InterruptedException e){}
    }
};
