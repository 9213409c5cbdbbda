/*
 * Holds one language's key-to-string map and falls back to a default value for any key that is
 * absent.
 */
package localization.impl

import localization.api.LocalizedStringTable

class LanguageTable(
    val languageCode: String,
    val keyValueMap: Map<String, String>,
    val defaultLocalizedStringValue: String = LocalizedStringDefaults.DEFAULT_VALUE
) : LocalizedStringTable {
    override fun getLocalizedString(localizedStringKey: String): String {
        // A missing key yields the default value, which is "-" unless another value was passed in.
        // For example, an empty map returns "-" for every key.
        return keyValueMap[localizedStringKey] ?: defaultLocalizedStringValue
    }

    override fun getKeys(): List<String> {
        return keyValueMap.keys.toList()
    }

}
