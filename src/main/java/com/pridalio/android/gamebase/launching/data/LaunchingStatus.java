package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The launching status ("launching.status"): a code and a message.
 *
 * JSON: {"code": 200, "message": "..."}
 *
 * Codes: 200 in service, 201 a new version is recommended, 202-205 test/review/whitelisted users,
 * 300 update required, 301 terminated, 302 inspecting for review, 303 under maintenance,
 * 304 whole maintenance, 310 inspecting, 400 and above launching failures.
 */
public class LaunchingStatus extends ValueObject {
    private int code;
    private String message;

    public LaunchingStatus() {
    }

    public LaunchingStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
