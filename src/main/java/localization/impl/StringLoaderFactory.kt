/*
 * Picks a string loader for a source type. File, asset and network each get a new instance, while
 * raw always returns the one shared object.
 */
package localization.impl

import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LocalizedStringsLoader

internal class StringLoaderFactory {
    companion object {

        fun createLoader(gamebaseStringSourceType: GamebaseStringSourceType): LocalizedStringsLoader {
            // This when has no else branch and must cover every source type, so adding a type
            // needs a branch here and in createLoaderFromPair.
            return when (gamebaseStringSourceType) {
                GamebaseStringSourceType.FILE -> FileStringLoader()
                GamebaseStringSourceType.ASSET -> AssetStringLoader()
                GamebaseStringSourceType.NETWORK -> NetworkStringLoader()
                GamebaseStringSourceType.RAW -> RawStringLoader
            }
        }


        /**
         * Only the pair's first element decides the loader. The second string is never read, so
         * pairs that differ only in it get the same kind of loader.
         */
        fun createLoaderFromPair(gamebaseStringSourcePair: Pair<GamebaseStringSourceType, String?>): LocalizedStringsLoader {
            return when (gamebaseStringSourcePair.first) {
                GamebaseStringSourceType.FILE -> FileStringLoader()
                GamebaseStringSourceType.ASSET -> AssetStringLoader()
                GamebaseStringSourceType.NETWORK -> NetworkStringLoader()
                GamebaseStringSourceType.RAW -> RawStringLoader
            }
        }
    }
}
