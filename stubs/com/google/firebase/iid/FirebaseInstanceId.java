// Stand-in for the older Firebase Instance ID API (com.google.firebase.iid.FirebaseInstanceId).
// It hands on to the FirebaseMessaging stand-in, so both give the same token. m is the static
// field the push code reads to see that this API is present.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseInstanceId {
    public static int m;

    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        FirebaseMessaging.getInstance().i().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                source.setResult(new InstanceIdResult(task.getResult()));
            } else {
                source.setException(task.getException());
            }
        });
        return source.getTask();
    }
}
