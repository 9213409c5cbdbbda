package push;

/**
 * Where the push servers (token API, delivery receipts, notification hub) are reached. By default
 * the hosts built into the URL builders over https; the system properties "cynovio.push.host"
 * (host or host:port, e.g. "127.0.0.1:8443") and "cynovio.push.scheme" (e.g. "http") replace them,
 * so runs and tests talk to a server on this machine.
 */
public final class PushServerSetting {
    public static final String HOST_PROPERTY = "cynovio.push.host";
    public static final String SCHEME_PROPERTY = "cynovio.push.scheme";

    private PushServerSetting() {
    }

    /**
     * The host set by the property, else the given one.
     */
    public static String host(String builtInHost) {
        String host = System.getProperty(HOST_PROPERTY);
        return host != null && !host.isEmpty() ? host : builtInHost;
    }

    public static String scheme() {
        String scheme = System.getProperty(SCHEME_PROPERTY);
        return scheme != null && !scheme.isEmpty() ? scheme : "https";
    }
}
