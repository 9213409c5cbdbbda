/*
 * Reports the kernel's clock-tick rate from sysconf. It is queried once, lazily, through a nested
 * holder class, and replaced by 100 when the result is not positive.
 */
package com.cynovio.android.process;

import android.system.Os;
import android.system.OsConstants;

abstract class ClockTicks {

    static long getClockTicksPerSecond() {
        return ClockTicksHolder.clockTicks;
    }

    private static long queryClockTicks(long defaultValue) {
        long clockTicks;

        clockTicks = Os.sysconf(OsConstants._SC_CLK_TCK);

        if (clockTicks <= 0) {
            clockTicks = defaultValue;
        }

        return clockTicks;
    }

    private static abstract class ClockTicksHolder {
        static final long clockTicks = queryClockTicks(100);
    }

}
