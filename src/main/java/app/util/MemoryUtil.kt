/*
 * Reports whether the device can spare requiredMemoryByte. It returns false when no
 * ActivityManager is available, the system flags low memory, available memory is below the
 * requirement, or the per-app memory class is 64 MB or less.
 */
package app.util

import android.app.ActivityManager
import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger

fun hasEnoughMemory(context: Context, requiredMemoryByte: Int): Boolean {
    val memoryInfo = ActivityManager.MemoryInfo()
    val activityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            ?: return false

    activityManager.getMemoryInfo(memoryInfo)

    if (memoryInfo.lowMemory) {
        return false
    }

    val availMem = memoryInfo.availMem

    Logger.d("MemoryUtil", "requiredMemoryByte : $requiredMemoryByte, availMem : $availMem")

    if (availMem < requiredMemoryByte) {
        return false
    }

    return activityManager.memoryClass > 64
}
