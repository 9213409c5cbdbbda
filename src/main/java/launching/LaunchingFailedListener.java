/*
 * Listener variant whose single callback receives a non-null GamebaseException when launching
 * fails.
 */
package launching;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface LaunchingFailedListener extends LaunchingListener {
    void onGetLaunchingFailed(@NonNull GamebaseException exception);
}
