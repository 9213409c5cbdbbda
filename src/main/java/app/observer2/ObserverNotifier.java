package app.observer2;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.a_2;

public class ObserverNotifier extends a_2 {
    public ObserverNotifier(ObserverData data) {
        super(data);
    }

    /**
     * A null callback is ignored, so calling this without a callback does nothing.
     */
    @Override
    public void b(@Nullable a_2.a_3 callback) {
        if (callback != null) {
            callback.c(a());
        }
    }
}
