package observer;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import launching.LaunchingInfoListener;

/**
 * Base of the modules that follow launching: registered on GamebaseLaunching, each receives every
 * updated LaunchingInfo.
 */
public abstract class LaunchingInfoObserver implements LaunchingInfoListener {
    @Override
    public abstract void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo);
}
