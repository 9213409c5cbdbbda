package auth.callbacks

/**
 * Common type of the listeners GamebaseAuth keeps (addAuthListener). It declares nothing itself:
 * each kind of auth event has its own sub-interface, such as AuthTokenCallback.
 */
interface AuthCallback
