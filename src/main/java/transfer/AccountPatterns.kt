/*
 * Holds the regular expression that renewal passwords must match in full.
 */
package transfer

object AccountPatterns {
    const val PASSWORD_PATTERN = "[a-zA-Z0-9!@#$%^&*()_+\\-=~]*"
}
