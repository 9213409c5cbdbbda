/*
 * Supplies the user id, auth token and last update time that LaunchingClient sends with each
 * request.
 */
package app.launching2;

public interface LaunchingParams {
    String getAuthToken();

    long getLastUpdateTime();

    String getUserId();
}
