package config;

import java.util.Locale;

/**
 * The service zone a client talks to. ALPHA and BETA are the test zones, REAL the live one; the
 * other names are the aliases the SDK modules use for them.
 */
public enum ClientConfig {
    ALPHA("alpha"),
    BETA("beta"),
    REAL("real");

    public static final ClientConfig DEFAULT = REAL;
    public static final ClientConfig PRIMARY = ALPHA;
    public static final ClientConfig SECONDARY = BETA;
    public static final ClientConfig ZONE_ONE = ALPHA;
    public static final ClientConfig ZONE_TWO = BETA;
    public static final ClientConfig ZONE_DEFAULT = REAL;

    private final String serviceZone;

    ClientConfig(String serviceZone) {
        this.serviceZone = serviceZone;
    }

    /**
     * The zone's name in lower case: "alpha", "beta" or "real".
     */
    public String getServiceZone() {
        return serviceZone;
    }

    /**
     * The zone of that name, case ignored; null for null, REAL for an unknown name.
     */
    public static ClientConfig serviceZoneOf(String serviceZone) {
        if (serviceZone == null) {
            return null;
        }
        String name = serviceZone.trim().toLowerCase(Locale.ROOT);
        for (ClientConfig zone : values()) {
            if (zone.serviceZone.equals(name)) {
                return zone;
            }
        }
        return REAL;
    }

    public static ClientConfig forServiceZone(String serviceZone) {
        return serviceZoneOf(serviceZone);
    }

    /**
     * The zone of that name, case ignored; defaultZone for null or an unknown name.
     */
    public static ClientConfig toServiceZone(String serviceZone, ClientConfig defaultZone) {
        if (serviceZone == null) {
            return defaultZone;
        }
        String name = serviceZone.trim().toLowerCase(Locale.ROOT);
        for (ClientConfig zone : values()) {
            if (zone.serviceZone.equals(name)) {
                return zone;
            }
        }
        return defaultZone;
    }
}
