/*
 * FCM implementation of PushService. Construction initializes analytics and registers SDK info.
 * requestToken fetches a token through whichever provider the factory picked for the installed
 * Firebase SDK. Fetch completions run on one static single-thread executor, and each result is
 * then moved to the main thread before the caller's callback sees it.
 */
package com.cynovio.android.push.fcm;

import core.Logger2;
import core.PushService;
import core.PushTokenCallback;
import core.ToastPushResult;

import util.ThreadUtils;

import auth.info.SdkInfo;

import com.cynovio.android.push.analytics.AnalyticsTracker;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebasePushService extends PushService {

    private static final String tag = FirebasePushService.class.getSimpleName();

    /**
     * Shared by every instance, so provider completions are handled one at a time and in order.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public FirebasePushService(@NonNull Context applicationContext) {
        super(applicationContext);

        AnalyticsTracker.initialize(applicationContext);

        SdkInfo.register(applicationContext, "push-fcm");
    }

    @Override
    public String getPushType() {
        return "FCM";
    }

    @Override
    public void requestToken(@NonNull Context applicationContext, @NonNull final PushTokenCallback callback) {
        TokenProviderFactory.getProvider().fetchToken(executor, new TokenProvider.TokenCallback() {
            @Override
            public void onResult(final TokenProvider.TokenResult result) {
                // The callback runs through ThreadUtils.runOnMainThread, not on the executor
                // thread.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed fetch reports code 101 with a null token. When an exception is
                        // present, its message is appended; for example, "Fail to get a token
                        // caused by timeout".
                        if (!result.isSuccessful()) {
                            String message = "Fail to get a token";
                            Throwable exception = result.getException();

                            if (exception != null) {
                                message += String.format(" caused by %s", exception.getMessage());
                            }

                            Logger2.error(tag, message, exception);
                            callback.onResult(new ToastPushResult(101, message, exception), null);
                            return;
                        }

                        String token = result.getToken();
                        // A successful task can still yield a null token; that case is reported as
                        // failure 101, and the null token is still passed along.
                        ToastPushResult pushResult = token != null ? ToastPushResult.success() :
                                new ToastPushResult(101, "Fail to get a token (token is null)");

                        callback.onResult(pushResult, token);
                    }
                });
            }
        });
    }

}
