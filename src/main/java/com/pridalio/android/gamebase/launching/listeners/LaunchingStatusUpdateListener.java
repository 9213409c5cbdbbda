package com.pridalio.android.gamebase.launching.listeners;

import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/**
 * Told each launching status that polling brings in.
 */
public interface LaunchingStatusUpdateListener {
    void onUpdate(LaunchingStatus status);
}
