/*
 * Token path for the older Firebase SDK. It obtains FirebaseInstanceId by reflection, requests its
 * instance ID and reads the token from the result. The task listener runs on the supplied
 * executor, and a setup failure is posted to that executor too, so the callback runs on the
 * executor in both cases.
 */
package com.cynovio.android.push.fcm;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import util.ReflectionUtils;

import java.util.concurrent.Executor;

/**
 * FirebaseMessaging 구버전 토큰 요청<br>
 *
 */
class ReflectiveTokenProvider implements TokenProvider {

    /**
     * 구버전 Firebase 메서드 호출하여 Token 획득
     */
    @Override
    public void fetchToken(final Executor executor, final TokenCallback callback) {
        // The listener is attached through a looked-up addOnCompleteListener(Executor,
        // OnCompleteListener), so it runs on the given executor rather than the thread that
        // completes the task.
        try {
            // reading a static field loads and initializes FirebaseInstanceId
            int instanceIdField = FirebaseInstanceId.m;

            // FirebaseInstanceId.getInstance();
            Object firebaseInstanceId = FirebaseInstanceId.class.getMethod("getInstance").invoke(null);

            // firebaseInstanceId.getInstanceId();
            ReflectionUtils.invokeMethod(
                    FirebaseInstanceId.class.getMethod("getInstanceId").invoke(firebaseInstanceId),
                    ReflectionUtils.findMethod(Task.class, "addOnCompleteListener",
                            Executor.class,
                            OnCompleteListener.class),
                    executor,
                    new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            String token = null;

                            // A successful task with a null result leaves the token null and
                            // passes the task's exception, which is null on success.
                            if (task.isSuccessful()) {
                                Object instanceIdResult = task.getResult();

                                if (instanceIdResult != null) {
                                    try {
                                        //instanceIdResult.getToken();
                                        token = (String) InstanceIdResult.class.getMethod("getToken").invoke(instanceIdResult);
                                    } catch (Exception e) {
                                        // If reading the token by reflection fails, that exception
                                        // is reported alone, and the early return keeps the
                                        // callback to a single call.
                                        callback.onResult(new TokenResult(null, e));
                                        return;
                                    }
                                }
                            }

                            callback.onResult(new TokenResult(token, task.getException()));
                        }
                    });
        } catch (final Exception e) {
            // Posting to the executor keeps the failure callback on the same thread as the
            // listener path and off the caller's thread.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(new TokenResult(null, e));
                }
            });
        }
    }

}
