package store.sdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Unmodifiable map of the given entries; keys and values must be non-null and keys unique.
 */
public abstract class UniqueImmutableMaps {

    public static Map of(Map.Entry[] entries) {
        Map uniqueMap = new HashMap(entries.length);
        for (Map.Entry entry : entries) {
            Object key = Objects.requireNonNull(entry.getKey());
            Object value = Objects.requireNonNull(entry.getValue());
            if (uniqueMap.containsKey(key)) {
                throw new IllegalArgumentException("duplicate key: " + key);
            }
            uniqueMap.put(key, value);
        }

        return Collections.unmodifiableMap(uniqueMap);
    }
}
