package legacy;

import java.util.Map;

/**
 * Checks a log object read from a file of the previous storage layout before it is converted: only
 * a map with text keys can become a log.
 */
public final class NeloConfigApplier {
    private NeloConfigApplier() {
    }

    /**
     * Throws IllegalArgumentException when the object is not a map with String keys.
     */
    public static void apply(Object object) {
        if (!(object instanceof Map)) {
            throw new IllegalArgumentException("Not a log entry: "
                    + (object == null ? "null" : object.getClass().getName()));
        }
        for (Object key : ((Map<?, ?>) object).keySet()) {
            if (!(key instanceof String)) {
                throw new IllegalArgumentException("Log entry has a non-text key: " + key);
            }
        }
    }
}
