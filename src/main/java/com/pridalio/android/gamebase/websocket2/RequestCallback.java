package com.pridalio.android.gamebase.websocket2;

import androidx.annotation.NonNull;

import auth.session.AuthSession;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * RequestCallback
 * - WebSocket API 호출 시 콜백 처리를 위한 Class
 */
public interface RequestCallback {
    /**
     * On success error is null. On failure response is null.
     */
    void onResult(@NonNull AuthSession connection, WebSocketResponse response, GamebaseException error);
}
