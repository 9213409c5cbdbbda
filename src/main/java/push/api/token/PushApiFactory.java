/*
 * Static entry point to the package-private PushApi implementations; each call builds a new
 * instance with its own client.
 */
package push.api.token;

import config.ClientConfig;

public abstract class PushApiFactory {
     public static PushApi createNotificationHubApi(String appKey, ClientConfig config) {
          return new NotificationHubApi(appKey, config);
     }

     public static PushApi createDeviceApi(String appKey, ClientConfig config) {
          return new DeviceApi(appKey, config);
     }
}
