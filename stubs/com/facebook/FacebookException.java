// Stand-in for the Facebook SDK's FacebookException: a failure in the SDK.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
