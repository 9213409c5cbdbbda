/*
 * Copies an array into a HashSet and returns it wrapped as unmodifiable. It throws on the first
 * null element or on any value equal to one already added.
 */
package store.sdk;

import java.util.Collections;
import java.util.Objects;

import java.util.HashSet;
import java.util.Set;

public abstract class UniqueImmutableSets {

    public static Set of(Object[] param) {
        Set uniqueSet = new HashSet(param.length);
        for (Object e : param) {
            Objects.requireNonNull(e);
            if (!uniqueSet.add(e)) {
                throw new IllegalArgumentException("duplicate element: " + e);
            }
        }

        return Collections.unmodifiableSet(uniqueSet);
    }
}
