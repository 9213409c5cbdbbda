/*
 * Implements BiPredicate around a stored one-argument Predicate. test passes that predicate and
 * both arguments to LocalCache.Values.d and returns its result. Field a is public and final, so it
 * is fixed at construction.
 */
package com.google.firebase.crashlytics.buildtools.reloc.com.google.common.cache;

import java.util.function.BiPredicate;
import java.util.function.Predicate;

public final class e_2 implements BiPredicate {
    public final Predicate a;

    public e_2(Predicate predicate) {
        this.a = predicate;
    }

    /**
     * and, negate and or hand on to the interface defaults.
     */
    public BiPredicate and(BiPredicate predicate) {
        return BiPredicate.super.and(predicate);
    }

    public BiPredicate negate() {
        return BiPredicate.super.negate();
    }

    public BiPredicate or(BiPredicate predicate) {
        return BiPredicate.super.or(predicate);
    }

    /**
     * Whatever the and, negate and or compositions build calls back into this test.
     */
    @Override
    public final boolean test(Object obj, Object obj2) {
        return LocalCache.Values.d(this.a, obj, obj2);
    }
}
