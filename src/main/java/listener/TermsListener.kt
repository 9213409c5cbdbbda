package listener

/**
 * Marker for the listeners that GamebaseTerms keeps; each kind of terms event has its own
 * sub-interface.
 */
interface TermsListener
