/*
 * Holds the placeholder string returned for a missing localized key.
 */
package localization.impl

internal object LocalizedStringDefaults {
    const val DEFAULT_VALUE = "-"
}
