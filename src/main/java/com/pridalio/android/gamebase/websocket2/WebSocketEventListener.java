/*
 * Callbacks for a session's lifecycle: opened and closed carry the session and a status code, and
 * errors carry a GamebaseException.
 */
package com.pridalio.android.gamebase.websocket2;

import androidx.annotation.NonNull;

import auth.session.AuthSession;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface WebSocketEventListener
{
	void onOpened(AuthSession session, int statusCode);
	void onClosed(AuthSession session, int statusCode);
	void onError(@NonNull GamebaseException e, int statusCode);
}
