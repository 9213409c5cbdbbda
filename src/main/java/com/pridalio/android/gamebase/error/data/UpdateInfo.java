package com.pridalio.android.gamebase.error.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

/**
 * What a launching failure says about a required update: the address to install the new version
 * from and the message to show. The server sends it in the error response's "errorExtras" under
 * "updateInfo" ({"installUrl", "message"}); WebSocketResponse puts it into the exception's extras.
 */
public class UpdateInfo extends ValueObject {
    public static final String EXTRA_KEY = "updateInfo";

    private String installUrl;
    private String message;

    public UpdateInfo() {
    }

    public UpdateInfo(String installUrl, String message) {
        this.installUrl = installUrl;
        this.message = message;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The UpdateInfo carried by the exception or one of its causes; null when there is none (the
     * failure is not about an update) or it can't be read.
     */
    @Nullable
    public static UpdateInfo from(@Nullable GamebaseException exception) {
        if (exception == null) {
            return null;
        }
        String json = GamebaseException.findExtraString(exception, EXTRA_KEY);
        if (json == null) {
            return null;
        }
        try {
            return ValueObject.fromJson(json, UpdateInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
