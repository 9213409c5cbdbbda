package localization.api

///**
// * 다국어 문자열 테이블에 대한 인터페이스를 제공하는 클래스입니다.
// *
// * 다국어 문자열 테이블에 대한 인터페이스를 제공하며, 특정 언어에 대한 문자열 값과 지원하는 모든 로컬라이징 키를 반환하는 인터페이스를 제공합니다.
// *
// */
interface LocalizedStringTable
{
    fun getKeys(): List<String>

    // LanguageTable returns its default value when the key is absent, never null.
    fun getLocalizedString(localizedStringKey: String): String
}
