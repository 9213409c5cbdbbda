/*
 * Runnable for a background thread that waits two seconds and then repeats addMappingAccount for
 * the provider held by the given AddMappingCallback. An interrupt during the wait drops the retry.
 */
package com.dorvira.cabal.androidtv;

class AddMappingRetryTask implements Runnable {
    final AddMappingCallback addMappingCallback;

    AddMappingRetryTask(AddMappingCallback addMappingCallback){
        this.addMappingCallback = addMappingCallback;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(2000);
            addMappingCallback.cabalActivity.addMappingAccount(addMappingCallback.provider);
        }catch(InterruptedException e){}
    }
};
