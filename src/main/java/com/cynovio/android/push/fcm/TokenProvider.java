package com.cynovio.android.push.fcm;

import java.util.concurrent.Executor;

/**
 * Fetches the Firebase registration token; the result reaches the callback on the given executor.
 */
interface TokenProvider {

    void fetchToken(Executor executor, TokenCallback callback);

    interface TokenCallback {
        void onResult(TokenResult result);
    }

    /**
     * A token, or the exception that stopped the fetch (either may be null).
     */
    final class TokenResult {
        private final String token;
        private final Exception exception;

        TokenResult(String token, Exception exception) {
            this.token = token;
            this.exception = exception;
        }

        public String getToken() {
            return token;
        }

        public Exception getException() {
            return exception;
        }

        /**
         * True when no exception was reported.
         */
        public boolean isSuccessful() {
            return exception == null;
        }
    }
}
