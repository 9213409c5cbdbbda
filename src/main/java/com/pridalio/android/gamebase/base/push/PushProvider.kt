package com.pridalio.android.gamebase.base.push

import com.pridalio.android.gamebase.base.ReflectionException

/**
 * The push types the SDK knows and the adapter that serves them.
 */
object PushProvider {
    /**
     * The push types; a type is available when its module class
     * com.pridalio.android.gamebase.push.<type>.Push<Type> is present.
     */
    object Type {
        const val FCM = "FCM"
    }

    private const val TOAST_PUSH_ADAPTER = "com.pridalio.android.gamebase.push.toastpush.PushAdapter"

    /**
     * Makes the push adapter for the push type; throws ReflectionException when the adapter
     * cannot be made.
     */
    @JvmStatic
    @Throws(ReflectionException::class)
    fun newToastPushable(pushType: String): GamebaseToastPushable {
        try {
            return Class.forName(TOAST_PUSH_ADAPTER)
                .getConstructor(String::class.java)
                .newInstance(pushType) as GamebaseToastPushable
        } catch (e: Exception) {
            throw ReflectionException("Failed to create $TOAST_PUSH_ADAPTER($pushType)", e)
        }
    }
}
