package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Result of an operation that hands back no data: exception is null on success.
 */
public interface GamebaseCallback {
    void onCallback(GamebaseException exception);
}
