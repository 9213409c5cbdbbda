// Stand-in for Google Play services' CommonStatusCodes: status codes shared by the APIs, with
// their names.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int INTERNAL_ERROR = 8;
    public static final int DEVELOPER_ERROR = 10;

    protected CommonStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SUCCESS:
                return "SUCCESS";
            case SIGN_IN_REQUIRED:
                return "SIGN_IN_REQUIRED";
            case INTERNAL_ERROR:
                return "INTERNAL_ERROR";
            case DEVELOPER_ERROR:
                return "DEVELOPER_ERROR";
            // Codes that Google names, such as 7 (NETWORK_ERROR), fall here in this stub.
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
