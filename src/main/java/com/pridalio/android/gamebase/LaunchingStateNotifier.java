/*
 * Holds a thread-safe on/off flag, copies each change into the system info's debug mode and pushes
 * the new value to every registered FlagListener. Listeners live in a copy-on-write set, so adding
 * or removing one during a notifyListeners pass does not disturb that pass, and a listener added
 * twice is stored once.
 */
package com.pridalio.android.gamebase;

import flag.FlagListener;
import observer.LaunchingInfoObserver;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LaunchingStateNotifier extends LaunchingInfoObserver {
    public static final boolean DEFAULT_FLAG = false;

    private final Set<FlagListener> listeners = new CopyOnWriteArraySet<>();
    private final AtomicBoolean enabled = new AtomicBoolean(DEFAULT_FLAG);

    public LaunchingStateNotifier() {
        // Runs the full setter instead of relying on the field initializer, so construction also
        // pushes the default into debug mode; no listener can be registered yet at this point.
        setEnabled(DEFAULT_FLAG);
    }

    public void addListener(@NonNull FlagListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public boolean isEnabled() {
        return enabled.get();
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void removeListener(@NonNull FlagListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    public void notifyListeners(boolean enabled) {
        for (FlagListener l : listeners) {
            l.onFlagChanged(enabled);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled.set(enabled);

        GamebaseSystemInfo.getInstance().setDebugMode(enabled);
        notifyListeners(enabled);
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
    }
}
