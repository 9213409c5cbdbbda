/*
 * Discards every message passed to log, so Mobill produces no log output.
 */
package com.cynovio.android.iap.mobill;

public abstract class MobillLogger {
    public static void log(String tag, String message) {
        // 로그를 출력하지 않는다.
    }
}
