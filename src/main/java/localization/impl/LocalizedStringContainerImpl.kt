package localization.impl

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.resource.getOrDefault
import localization.api.LocalizedStringContainer

class LocalizedStringContainerImpl : LocalizedStringContainer {

    /**
     * Keys are always lowercase language codes, because every constructor passes through
     * normalizeKeys.
     */
    private val tables: Map<String, LanguageTable>

    constructor() {
        tables = mapOf()
    }

    /**
     * Parses JSON of the form {"ko-KR": {"key": "text"}}. Invalid input is logged and yields a
     * container with no languages rather than throwing.
     */
    constructor(rawString: String) {
        var localizedKeyValueMap: Map<String, Map<String, String>>? = null
        try {

            localizedKeyValueMap = JsonUtil.fromJson(
                rawString,
                Map::class.java
            ) as Map<String, Map<String, String>>

        } catch (e: Exception) {
            Logger.e(
                "GamebaseLocalizedStringContainer",
                "Could not load resource file. This file does not exist or has invalid format."
            )
        }
        // Reached after a parse error or a null parse result.
        if (localizedKeyValueMap == null) {
            localizedKeyValueMap = mutableMapOf()
        }
        tables = normalizeKeys(localizedKeyValueMap!!)
    }


    /**
     * Merges in list order, and for the same language and key the later container wins. E.g.
     * {en:{a:"1"}} then {en:{a:"2",b:"3"}} gives en = {a:"2", b:"3"}.
     */
    constructor(containers: List<LocalizedStringContainerImpl>) {

        val localizedKeyValueMap = mutableMapOf<String, Map<String, String>>()

        containers.forEach { localizedStringContainer ->
            localizedStringContainer.getLanguageTables().forEach { (languageCode, localizedStringTable) ->
                localizedKeyValueMap.putAll(
                    mutableMapOf(
                        languageCode to
                                ((localizedKeyValueMap.getOrDefault(languageCode, null)
                                    ?: mutableMapOf())
                                        + localizedStringTable.keyValueMap
                                        )
                    )
                )
            }
        }

        tables = normalizeKeys(localizedKeyValueMap)

    }

    constructor(
        localizedKeyValueMap: Map<String, Map<String, String>>
    ) {
        tables = normalizeKeys(localizedKeyValueMap)
    }


    override fun getLanguageCodes(): List<String> {
        return getLanguageTables().keys.toList()
    }


    override fun getLanguageTables(): Map<String, LanguageTable> {
        return tables
    }


    /**
     * 설정된 언어 중에서 languageCode 에 해당하는 LocalizedStringTable 을 반환합니다.
     *
     * @param languageCode 언어 코드(ISO639 language code "-" ISO3166 country Code). e.g.) "ko-KR", "en-US" ...
     * @return languageCode 에 대한 LocalizedStringTable 을 반환합니다.
     */
    override fun getLanguageTable(languageCode: String): LanguageTable {
        return getLanguageTableOrEmpty(languageCode.lowercase())
    }


    /**
     * 지정된 {localizedStringKey} 에 대한 문자열을 언어코드를 Key 로 하여 반환합니다.
     *
     * ### 주의
     * {localizedStringKey}의 문자가 대소문자에 대한 구분을 정확하게 입력해야 합니다.
     *
     * `ERROR_MESSAGE` 는 매칭되는 문자열이 있지만
     * `error_message` 는 매칭되는 문자열이 없다고 판단합니다.
     *
     * @param localizedStringKey 로컬라이징 키
     * @return 언어코드를 Key 로, 해당 언어의 문자열을 값으로 가지는 Map. 문자열이 기본값과 같은 언어는 제외됩니다.
     */
    override fun getLocalizedStrings(localizedStringKey: String): Map<String, String> {
        // A language is left out when the key is missing or its text equals the default "-".
        return getLanguageTables()
            .filter { (_, table) -> table.getLocalizedString(localizedStringKey) != table.defaultLocalizedStringValue }
            .mapValues { (_, table) -> table.getLocalizedString(localizedStringKey) }
    }


    /**
     * 설정된 언어 중에서 languageCode 에 해당하는 LocalizedStringTable 을 반환합니다.
     *
     * 만약 languageCode 에 해당하는 테이블이 설정되어 있지 않은 경우 기본값인 `-` 로 초기화된 테이블을 반환합니다.
     *
     * @param languageCode 언어 코드(ISO639 language code "-" ISO3166 country Code). e.g.) "ko-KR", "en-US" ...
     * @return languageCode 에 대한 LocalizedStringTable 을 반환합니다. languageCode 에 매핑되는 LocalizedStringTable이 설계된 테이블 리스트에 존재하지 않는 경우 기본값으로 설정된 객체를 반환합니다.
     */
    override fun getLanguageTableOrEmpty(languageCode: String): LanguageTable {
        // The fallback table is built fresh and not stored, so hasLanguage still returns false for
        // that code.
        return getLanguageTables()
            .getOrElse(languageCode.lowercase(), fun(): LanguageTable {
                return LanguageTable(
                    languageCode.lowercase(),
                    mutableMapOf()
                )
            })

    }

    /**
     * languageCode 가 설정된 언어 중에서 존재하는 값인 지 확인합니다.
     *
     *
     * @param languageCode 확인할 언어 코드(ISO639 language code "-" ISO3166 country Code). e.g.) "ko-KR", "en-US" ...
     * @return languageCode 에 대한 테이블이 존재하면 `true`, languageCode 에 매핑되는 LocalizedStringTable이 설계된 테이블 리스트에 존재하지 않는 경우 `false` 를 반환합니다.
     */
    fun hasLanguage(languageCode: String): Boolean {
        // Case-insensitive: "ko-KR" and "ko-kr" both match.
        return getLanguageTables()[languageCode.lowercase()] != null
    }


    companion object {
    }


    /**
     * Codes differing only in case merge into one lowercase table, e.g. "en-US" and "en-us" both
     * become "en-us". For a key present in both, the entry iterated later wins.
     */
    private fun normalizeKeys(localizedKeyValueMap: Map<String, Map<String, String>>): MutableMap<String, LanguageTable> {
        val tempTables: MutableMap<String, LanguageTable> = mutableMapOf()
        for ((key, value) in localizedKeyValueMap) {
            val languageCode = key.lowercase()
            putLanguageTable(tempTables, languageCode, value)
        }
        return tempTables
    }

    private fun putLanguageTable(
        tables: MutableMap<String, LanguageTable>,
        languageCode: String,
        keyValueMap: Map<String, String>
    ) {
        val lowerCaseLanguageCode = languageCode.lowercase()
        // Merging into an existing table instead of replacing it keeps the earlier entries for a
        // duplicate code.
        val languageTable = tables.getOrDefault(lowerCaseLanguageCode, null)
        val tempLanguageTableMap = languageTable?.keyValueMap?.toMutableMap()
            ?: mutableMapOf<String, String>()
        tempLanguageTableMap.putAll(keyValueMap)
        tables[lowerCaseLanguageCode] = LanguageTable(lowerCaseLanguageCode, tempLanguageTableMap)
    }


}
