/*
 * Builds a set of exactly five elements by handing them as an array to UniqueImmutableSets.of,
 * which rejects nulls and duplicates.
 */
package store.sdk;

import java.util.Set;

public abstract class ImmutableSets {

    public static Set of(Object params1, Object params2, Object params3, Object params4, Object params5) {
        return UniqueImmutableSets.of(new Object[] {params1, params2, params3, params4, params5});
    }
}
