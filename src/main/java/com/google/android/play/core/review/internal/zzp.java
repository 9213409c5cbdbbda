/*
 * Holds a zzs and a binder. a() passes c.a to zzt.k with the result of zze.l0 on the binder, then
 * to zzt.n and zzt.j, then runs each Runnable from the list zzt.g returns in order, then clears
 * that list.
 */
package com.google.android.play.core.review.internal;

import android.os.IBinder;

import java.util.List;

final class zzp extends zzj {
    final zzs c;
    final IBinder b;

    zzp(zzs reviewSession, IBinder iBinder) {
        this.c = reviewSession;
        this.b = iBinder;
    }

    @Override
    public final void a() {
        zzt.k(this.c.a, zze.l0(this.b));
        zzt.n(this.c.a);
        zzt.j(this.c.a, false);
        for (Runnable run : (List<Runnable>) zzt.g(this.c.a)) {
            run.run();
        }
        zzt.g(this.c.a).clear();
    }
}
