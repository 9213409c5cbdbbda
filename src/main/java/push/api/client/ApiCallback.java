/*
 * Callback that gets either a result object or a push exception from an API call.
 */
package push.api.client;

import com.cynovio.android.push.CynoVioPushException;

public interface ApiCallback {
    void onSuccess(Object result);
    void onFailure(CynoVioPushException e);
}
