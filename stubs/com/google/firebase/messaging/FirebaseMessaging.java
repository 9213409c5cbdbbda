// Stand-in for Firebase Cloud Messaging's client (com.google.firebase.messaging.FirebaseMessaging).
// i() is the registration-token request the push code calls. No messaging server is reached: the
// token is made once per process from a random id and handed out by every later request.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final String token = "fcm-" + UUID.randomUUID();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** The registration token of this app instance. */
    public Task<String> i() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult(token);
        return source.getTask();
    }
}
