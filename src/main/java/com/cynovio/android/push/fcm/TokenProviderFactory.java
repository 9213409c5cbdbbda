package com.cynovio.android.push.fcm;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * provide the proper TokenProvider by detecting Firebase messaging SDK version
 *
 */
abstract class TokenProviderFactory {

    private static TokenProvider createProvider() {
        try {
            /* FirebaseMessaging.i 메서드 자동획득, 없으면 예외 발생 */
            FirebaseMessaging.class.getMethod("i");
            return new MessagingTokenProvider();
        } catch (NoSuchMethodException e) {
            return new ReflectiveTokenProvider();
        }
    }

    private static TokenProvider provider;

    /**
     * Chosen once per process and cached; synchronized so concurrent first calls still create one
     * provider.
     */
    static synchronized TokenProvider getProvider() {
        if (provider == null) {
            provider = createProvider();
        }
        return provider;
    }

}
