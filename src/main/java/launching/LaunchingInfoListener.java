/*
 * Listener variant whose single callback receives a non-null LaunchingInfo when launching data
 * updates.
 */
package launching;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

public interface LaunchingInfoListener extends LaunchingListener {
    void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo);
}
