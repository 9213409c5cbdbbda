package app.analytics;

/**
 * The gateway addresses (WebSocket URLs) of each zone. They come from the system property
 * "gamebase.server.url" (one ws:// or wss:// URL); without it there is no address and
 * GamebaseWebSocket.initialize reports an empty list.
 */
public final class ServerUrls {
    public static final String PROPERTY_SERVER_URL = "gamebase.server.url";

    public static final ServerUrls instance = new ServerUrls();

    private ServerUrls() {
    }

    private String[] configuredUrls() {
        String url = System.getProperty(PROPERTY_SERVER_URL);
        if (url == null || url.trim().isEmpty()) {
            return new String[0];
        }
        return new String[]{url.trim()};
    }

    public String[] getAlphaUrls() {
        return configuredUrls();
    }

    public String[] getBetaUrls() {
        return configuredUrls();
    }

    public String[] getProductionUrls() {
        return configuredUrls();
    }
}
