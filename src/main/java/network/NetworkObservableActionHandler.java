package network;

import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * Handles a network status change: nothing is shown, the message is handed on at once.
 */
public class NetworkObservableActionHandler extends ObservableActionHandler {

    public NetworkObservableActionHandler(ObserverData data) {
        super(data);
    }

    @Override
    public void handle(Callback callback) {
        if (callback != null) {
            callback.onResult(buildMessage());
        }
    }
}
