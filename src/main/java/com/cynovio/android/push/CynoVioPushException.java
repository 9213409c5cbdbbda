/*
 * Unchecked push error that carries a numeric code. The inherited message is "code:message", while
 * the raw message is kept separately, and toString renders the code, message and cause as indented
 * JSON.
 */
package com.cynovio.android.push;

import org.json.JSONException;
import org.json.JSONObject;

public class CynoVioPushException extends RuntimeException {

    private static final long serialVersionUID = 3729221093592825924L;

    private final int mCode;
    private final String mOriginalMessage;

    public CynoVioPushException(int code,
                                 String message,
                                 Throwable cause) {
        // For example, code 5 with message "boom" gives getMessage() "5:boom", while
        // getOriginalMessage() stays "boom".
        super(code + ":" + message, cause);

        mCode = code;
        mOriginalMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getOriginalMessage() {
        return mOriginalMessage;
    }

    @Override
    public String toString() {
        try {
            // Indents two spaces per level. A null cause removes the "cause" key under org.json
            // put semantics; otherwise the cause appears in its string form.
            return new JSONObject().put("code", mCode)
                    .put("message", getOriginalMessage())
                    .put("cause", getCause())
                    .toString(2);
        } catch (JSONException e) {
            // ignored
        }

        return super.toString();
    }
}
