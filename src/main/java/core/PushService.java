package core;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A push provider (FCM, ...): names its push type and fetches the device token from the provider's
 * SDK.
 */
public abstract class PushService {
    private final Context applicationContext;

    protected PushService(@NonNull Context applicationContext) {
        this.applicationContext = applicationContext.getApplicationContext() != null
                ? applicationContext.getApplicationContext() : applicationContext;
    }

    public Context getContext() {
        return applicationContext;
    }

    public abstract String getPushType();

    public abstract void requestToken(@NonNull Context applicationContext, @NonNull PushTokenCallback callback);
}
