package auth.info

import android.content.Context
import java.util.concurrent.CopyOnWriteArraySet

object SdkInfo {
    /**
     * Same string as BuildInfo and ModuleInfo; callers embed this const value.
     */
    const val VERSION = "2.82.0"

    private val modules = CopyOnWriteArraySet<String>()

    /**
     * Records that an SDK module (e.g. "push-fcm") is in use in this process.
     */
    @JvmStatic
    fun register(context: Context, module: String) {
        modules.add(module)
    }
}
