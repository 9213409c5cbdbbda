package events

/**
 * Common type of the listeners that GamebaseHeartbeat keeps; each is told through the
 * sub-interface it implements (ObserverListener).
 */
interface BaseObserver
