package push.callback

/**
 * Base of the listeners GamebaseToastPush reports to.
 */
interface PushBaseCallback
