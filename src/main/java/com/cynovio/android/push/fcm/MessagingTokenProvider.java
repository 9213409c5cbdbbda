/*
 * Gets the FCM token from a FirebaseMessaging instance and reports it through the callback on the
 * supplied executor. A failed task yields a null token with the task's exception attached.
 */
package com.cynovio.android.push.fcm;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.Executor;

/**
 * FirebaseMessaging#i()를 사용하여 Token을 획득한다.<br>
 *
 */
class MessagingTokenProvider implements TokenProvider {

    private final FirebaseMessaging messaging;

    MessagingTokenProvider(FirebaseMessaging messaging) {
        this.messaging = messaging;
    }

    /**
     * get token via {@link com.google.firebase.messaging.FirebaseMessaging}
     */
    @Override
    public void fetchToken(Executor executor, final TokenCallback callback) {
        messaging.i().addOnCompleteListener(executor, new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                // getResult is read only on success, because calling it on a failed Task throws
                // instead of returning.
                String token = task.isSuccessful() ? (String) task.getResult() : null;

                callback.onResult(new TokenResult(token, task.getException()));
            }
        });
    }

    /**
     * Create a new instance with a FirebaseMessaging SDK object.
     * used in {@link TokenProviderFactory}
     */
    MessagingTokenProvider() {
        // The no-argument form binds to the default FirebaseMessaging instance.
        this(FirebaseMessaging.getInstance());
    }

}
