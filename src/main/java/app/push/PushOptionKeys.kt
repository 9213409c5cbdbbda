package app.push

/**
 * Option keys used by the push module.
 */
internal object PushOptionKeys {

    /**
     * Everything that reads or writes these options must use this same key.
     */
    const val NOTIFICATION_OPTIONS_KEY = "gamebase.push.notification.options"
}
