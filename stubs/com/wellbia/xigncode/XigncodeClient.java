// Stand-in for the XIGNCODE anti-cheat client (com.wellbia.xigncode.XigncodeClient).
// initialize() is handed a licence key; this stand-in has no licence server and accepts no key,
// so it always refuses with a non-zero code and the client stays uninitialised. An uninitialised
// client has no cookie to give (empty string); the other calls are recorded in the log only.
package com.wellbia.xigncode;

import android.content.Context;
import android.util.Log;

public class XigncodeClient {
    private static final String TAG = "XigncodeClient";
    /** Result of initialize(): the licence was not accepted. */
    private static final int E_LICENSE_REFUSED = 0xE0010001;

    private static final XigncodeClient instance = new XigncodeClient();

    private String userInfo;

    public static XigncodeClient getInstance() {
        return instance;
    }

    public int initialize(Context context, String license, String param, XigncodeClientSystem.Callback callback) {
        Log.w(TAG, "initialize refused: licence not accepted");
        return E_LICENSE_REFUSED;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
        Log.d(TAG, "setUserInfo(" + userInfo + ")");
    }

    public String getCookie2(String salt) {
        // Not initialised (the licence was refused), so no cookie exists.
        return "";
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void cleanup() {
        userInfo = null;
        Log.d(TAG, "cleanup");
    }
}
