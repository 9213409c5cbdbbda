/*
 * Builds a two-entry map from alternating key and value arguments. Each pair is wrapped in a
 * SimpleEntry, and both entries are passed as an array to UniqueImmutableMaps.of.
 */
package store.sdk;

import java.util.AbstractMap;
import java.util.Map;

public abstract class ImmutableMaps {

    public static Map of(Object params1, Object params2, Object params3, Object params4) {
        Map.Entry e1 = new AbstractMap.SimpleEntry<Object, Object>(params1, params2);
        Map.Entry e2 = new AbstractMap.SimpleEntry<Object, Object>(params3, params4);
        return UniqueImmutableMaps.of(new Map.Entry[]{e1, e2});
    }
}
