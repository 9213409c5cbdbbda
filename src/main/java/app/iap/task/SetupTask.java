/*
 * Starts billing setup for the client by handing the listener to setupBilling; call itself returns
 * null, so setup results reach the caller only through the listener.
 */
package app.iap.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.GoogleIapClient;

import iap.core.IapClient;
import app.iap.util.Preconditions;

/**
 * {@link SetupTask} is a task for setting up billing resources.
 */
class SetupTask extends GoogleIapTask {

    private final IapClient.ResultListener listener;

    SetupTask(@NonNull GoogleIapClient client,
              @NonNull IapAccount user,
              @NonNull IapClient.ResultListener listener) {
        super(client, "SETUP", user);
        this.listener = listener;
    }

    @Nullable
    @Override
    public Void call() {
        // Checked first, before any setup work starts.
        Preconditions.ensureInitialized();
        setupBilling(listener);
        return null;
    }
}
