/*
 * Loads localized string tables from several sources on a background coroutine, merges them into
 * one container, and decides which language code to read strings in. `initialize` builds a fixed
 * list of three sources and hands it to `loadResource`; when loading ends,
 * `isFinishedLoadResource` is set, then the callback assigns `displayLanguageCode`. The setter on
 * `displayLanguageCode` marks a code the container lacks, and later launching updates or launching
 * failures replace it with the first available of the device code, the default code and "en".
 * `getLocalizedStringValue` falls back through the same codes and finally returns the key itself.
 * `waitForInitialization` polls the loaded flag for a bounded time.
 */
package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LanguageByLaunching
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.resource.CoroutineLauncher
import com.pridalio.android.gamebase.resource.LocaleUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import observer.LaunchingInfoObserver
import launching.LaunchingFailedListener
import localization.api.LocalizedStringContainer
import localization.api.LocalizedStringTable
import localization.impl.LocalizedStringContainerImpl
import localization.impl.StringLoaderFactory

class GamebaseLanguage : LaunchingInfoObserver(), LaunchingFailedListener {

    companion object {
        const val DEFAULT_LANGUAGE_CODE = "en"

        const val DEFAULT_LOCALIZED_JSON_FILE_NAME = "defaultlocalizedstring.json"
        const val USER_LOCALIZED_JSON_FILE_NAME = "localizedstring.json"
        const val UNITY_LOCALIZED_JSON_ASSET_PATH = "Gamebase/localizedstring.json"
    }

    /**
     * Set only once `loadResource` has gone through every source. Until then
     * `getLocalizedStringValue` returns the key unchanged, and `waitForInitialization` keeps
     * polling this flag.
     */
    var isFinishedLoadResource: Boolean = false

    /**
     * True when the last assigned display code has no table in the merged container, so the next
     * launching update may replace it.
     */
    private var needUpdateDisplayLanguageByLaunching: Boolean = false

    var defaultLanguageCodeFromLaunching: String = DEFAULT_LANGUAGE_CODE
    var deviceLanguageCodeFromLaunching: String = LocaleUtil.getLanguage()
    /**
     * The setter stores the value even when it is missing and only raises the flag. For example,
     * assigning "fr" with no French source keeps "fr" until a launching update switches it to,
     * say, "en". The initial value does not go through the setter.
     */
    var displayLanguageCode: String = deviceLanguageCodeFromLaunching
        set(value) {
            needUpdateDisplayLanguageByLaunching = false
            if (!gamebaseLocalizedStringContainer.hasLanguage(value)) {
                needUpdateDisplayLanguageByLaunching = true
            }
            field = value
        }

    /**
     * `loadResource` appends successfully loaded containers here in source order. The lazy
     * container below is constructed with this same list object.
     */
    internal val containers: MutableList<LocalizedStringContainerImpl> = mutableListOf()
    /**
     * Created on first access. The `displayLanguageCode` setter and every lookup go through this
     * one instance.
     */
    internal val gamebaseLocalizedStringContainer: LocalizedStringContainerImpl by lazy {
        LocalizedStringContainerImpl(containers)
    }
    /**
     * The default argument is read at call time, so it follows the current display code.
     */
    fun getLocalizedStrings(languageCode: String = displayLanguageCode) : LocalizedStringTable {
        return gamebaseLocalizedStringContainer.getLanguageTable(languageCode)
    }

    private fun updateLanguageSettingsByLaunching(
        defaultLanguageCodeFromLaunching: String?,
        deviceLanguageCodeFromLaunching: String?
    ) {
        // An empty or null code keeps the previous value and only logs a warning. The device code
        // below also rejects blank strings.
        if (defaultLanguageCodeFromLaunching.isNullOrEmpty()) {
            val message = "Default language code from launching('launching.app.language.defaultLanguage') is invalid(empty)."
            Logger.w("GamebaseLanguage", message)
            logLevelFunc("GamebaseLanguage.onLaunchingInfoUpdate", message)
        } else {
            Logger.v("GamebaseLanguage", "Default language code is updated to '$defaultLanguageCodeFromLaunching' from '${this@GamebaseLanguage.defaultLanguageCodeFromLaunching}'.")
            this@GamebaseLanguage.defaultLanguageCodeFromLaunching = defaultLanguageCodeFromLaunching
        }

        if (deviceLanguageCodeFromLaunching.isNullOrBlank()) {
            val message = "Device language code from launching('launching.app.language.deviceLanguage') is invalid(empty)."
            Logger.w("GamebaseLanguage", message)
            logLevelFunc("GamebaseLanguage.onLaunchingInfoUpdate", message)
        } else {
            Logger.v("GamebaseLanguage", "Device language code is updated to '$deviceLanguageCodeFromLaunching' from '${this@GamebaseLanguage.deviceLanguageCodeFromLaunching}'.")
            this@GamebaseLanguage.deviceLanguageCodeFromLaunching = deviceLanguageCodeFromLaunching
        }

        // Candidates are tried in the order device, default, then "en". If none has a table, the
        // display code is left as it was. Assigning through the setter clears the flag, because
        // the chosen code is known to exist.
        if (needUpdateDisplayLanguageByLaunching) {
            listOf(
                this@GamebaseLanguage.deviceLanguageCodeFromLaunching,
                this@GamebaseLanguage.defaultLanguageCodeFromLaunching,
                DEFAULT_LANGUAGE_CODE
            ).firstOrNull { candidateCode ->
                gamebaseLocalizedStringContainer.hasLanguage(candidateCode)
            }?.let {
                Logger.v(
                    "GamebaseLanguage", "Display language code is updated to '$it' from '${this@GamebaseLanguage.displayLanguageCode}'."
                )
                this@GamebaseLanguage.displayLanguageCode = it
            }
        }
    }

    fun getLocalizedStringContainer(): LocalizedStringContainer {
        return gamebaseLocalizedStringContainer
    }

    fun getLocalizedStringValue(localizedStringKey: String): String {
        fun <T> getDefaultValue(o: T): T {
            return o
        }

        fun <T> warnAndReport(o: T): T {
            val message = "The key '$o' is not exist in localizedstring.json"
            logLevelFunc("GamebaseLanguage.getLocalizedStringValue", message)
            return getDefaultValue(o)
        }

        // Before loading finishes, the key itself is returned and the early call is reported.
        if (!isFinishedLoadResource) {
            val message = "GamebaseLanguage.getLocalizedStringValue($localizedStringKey) is called before finishing GamebaseLanguage.loadResource!"
            logLevelFunc("GamebaseLanguage.getLocalizedStringValue", message)
            return getDefaultValue(localizedStringKey)
        }

        // Every lookup uses a lowercased code. For example, with display "ko" absent and device
        // "ja" present, the "ja" value is returned. If all four codes miss, the key is returned
        // after a report.
        val localizedStrings = gamebaseLocalizedStringContainer.getLocalizedStrings(localizedStringKey)
        return localizedStrings[displayLanguageCode.lowercase()]
            ?: localizedStrings[deviceLanguageCodeFromLaunching.lowercase()]
            ?: localizedStrings[defaultLanguageCodeFromLaunching.lowercase()]
            ?: localizedStrings[DEFAULT_LANGUAGE_CODE.lowercase()]
            ?: warnAndReport(localizedStringKey)
    }

    /**
     * Returns at once. Loading and the callback both run later inside the launched coroutine.
     */
    fun loadResource(context: Context, resourceList: List<Pair<GamebaseStringSourceType, String>>, callback: () -> Unit) {
        CoroutineLauncher.launchNamed("GamebaseLanguage.loadResource(resourceList)") {
            // Switch the log level while loading; restore it only if it was not changed meanwhile.
            val logLevelOrg = Logger.getLogLevel()
            Logger.setLogLevel(2)
            // The level is read back so that the check after loading can tell whether someone
            // changed it in the meantime.
            val logLevelWhileCheckingLocalizedStringResource = Logger.getLogLevel()

            var index = 0
            resourceList.forEach { (type, fileName) ->
                val checkedMillis = System.currentTimeMillis()

                // Sources load one after another with blocking calls, so `containers` keeps the
                // order of `resourceList`. A failed source is skipped and only its timing is
                // logged.
                StringLoaderFactory.createLoader(type).loadWithResultBlocking(context, fileName).let { result ->
                    if (result.isSuccess) {
                        containers.add(result.container)
                    }
                    Logger.v("GamebaseLanguage", "Checked/Loaded localized string container file #${index++} : ${System.currentTimeMillis() - checkedMillis}ms")
                }
            }

            if (Logger.getLogLevel() == logLevelWhileCheckingLocalizedStringResource) {
                Logger.setLogLevel(logLevelOrg)
            }
            gamebaseLocalizedStringContainer.getLanguageCodes()
            // The flag is set before the callback, so code run from the callback sees loading as
            // finished.
            isFinishedLoadResource = true
            callback()
        }
    }

    /**
     * Language settings are updated only when language info can be derived from the exception.
     */
    override fun onGetLaunchingFailed(gbException: GamebaseException) {
        LanguageByLaunching.fromException(gbException)?.let {
            updateLanguageSettingsByLaunching(it.defaultLanguage, it.deviceLanguage)
        }
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        updateLanguageSettingsByLaunching(
            launchingInfo.defaultLanguageCodeFromLaunching, launchingInfo.deviceLanguageCodeFromLaunching
        )
    }

    /**
     * The first check happens after 100ms and then every 100ms after that. `withTimeout` stops
     * waiting after 2000ms. Because the callback sits in `finally`, it runs both when loading was
     * seen and when the timeout hit.
     */
    fun waitForInitialization(callback: () -> Unit) {
        CoroutineLauncher.launchNamed("GamebaseLanguage.waitForInitialization()") {
            try {
                withTimeout(2000L) {
                    var waitTimeMillis = 100L
                    delay(waitTimeMillis)
                    while (true) {
                        Logger.v(
                            "GamebaseLanguage", "Wait for ${waitTimeMillis}ms for finishing GamebaseLanguage.initialize()."
                        )
                        if (isFinishedLoadResource) {
                            break
                        }
                        waitTimeMillis = 100
                        delay(waitTimeMillis)
                    }
                }
            } finally {
                callback()
            }
        }
    }

    /**
     * The default display code is evaluated at call time but applied only after loading, so the
     * setter's presence check runs against the loaded languages. Sources are loaded in this order:
     * the default file, the Unity asset, then the user file.
     */
    fun initialize(context: Context, displayLanguageCode: String = deviceLanguageCodeFromLaunching, callback: (() -> Unit)?) {
        val resourceList: MutableList<Pair<GamebaseStringSourceType, String>> = mutableListOf()

        resourceList.add(GamebaseStringSourceType.FILE to DEFAULT_LOCALIZED_JSON_FILE_NAME)
        resourceList.add(GamebaseStringSourceType.ASSET to UNITY_LOCALIZED_JSON_ASSET_PATH)
        resourceList.add(GamebaseStringSourceType.FILE to USER_LOCALIZED_JSON_FILE_NAME)

        loadResource(context, resourceList = resourceList) {
            this.displayLanguageCode = displayLanguageCode
            callback?.invoke()
        }
    }

    @JvmOverloads
    fun initialize(context: Context, callback: (() -> Unit)? = null) {
        initialize(context, deviceLanguageCodeFromLaunching, callback)
    }
}
