package localization.api

///**
// * 다국어별 문자열 테이블에 대한 인터페이스를 제공하는 클래스입니다.
// *
// * GamebaseLocalizedStringContainer 에 로딩된 다양한 언어의 문자열 테이블에 접근하기 위한 인터페이스를 제공하는 클래스이며,
// * 다국어별 문자열 테이블에 대한 통합적인 접근을 제공합니다.
// *
// */
interface LocalizedStringContainer {
    fun getLanguageCodes(): List<String>

    fun getLanguageTables(): Map<String, LocalizedStringTable>

    fun getLanguageTable(languageCode: String): LocalizedStringTable

    fun getLocalizedStrings(localizedStringKey: String): Map<String, String>

    /**
     * LocalizedStringContainerImpl answers an unknown code with an empty table, so callers need no
     * null check.
     */
    fun getLanguageTableOrEmpty(languageCode: String): LocalizedStringTable
}
