/*
 * Delivers the message that the base handler builds from its ObserverData to a callback, when one
 * is given.
 */
package app.observer2;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.ObservableActionHandler;

public class ObserverNotifier extends ObservableActionHandler {
    public ObserverNotifier(ObserverData data) {
        super(data);
    }

    @Override
    public void handle(@Nullable Callback callback) {
        // A null callback makes handle do nothing.
        if (callback != null) {
            callback.onResult(buildMessage());
        }
    }
}
