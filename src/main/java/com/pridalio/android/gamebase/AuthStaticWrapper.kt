/*
 * Exposes static entry points for login, logout, account mapping, withdrawal and transfer-account
 * operations, forwards each to the auth component held by GamebaseCore, and then reports the
 * outcome. Most asynchronous entry points run the same steps in order. They reject a null activity
 * or a missing required argument, register the activity with GamebaseCore, and check that the core
 * is initialized. The login and mapping calls then request the launching status, and a launching
 * code that is not a success fails the request before auth is called. In most paths the caller's
 * callback receives the result first and a report call follows with the same exception, built from
 * a report object obtained through getOrCreateReport. Private helpers assemble the stored login
 * parameters and reduce credential maps to String keys with non-null values for those report
 * calls.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.data.BanInfo
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.resource.TextUtils2
import java.util.HashMap
import java.util.Locale

class AuthStaticWrapper {

    /**
     * The companion declares no fields. All shared state is read through
     * GamebaseCore.getInstance(), Gamebase and PreferencesUtil, so every call sees whatever those
     * hold at that moment.
     */
    companion object {
        /**
         * Delivers the temporary-withdrawal result to the caller, then reports. Only the exception
         * reaches reportRequestTemporaryWithdrawal; the info object goes to the callback alone.
         */
        private fun onTemporaryWithdrawalResult(callback: GamebaseDataCallback<TemporaryWithdrawalInfo>?, temporaryWithdrawalInfo: TemporaryWithdrawalInfo?, exception: GamebaseException?) {
            callback?.onCallback(temporaryWithdrawalInfo, exception)
            // getOrCreateReport is called with no context argument here, unlike the activity-based
            // paths, which pass the activity's applicationContext.
            getOrCreateReport()?.reportRequestTemporaryWithdrawal(exception)
        }

        /**
         * Callback first, then reportIssueTransferAccount with both the issued info and the
         * exception, so the report sees exactly what the caller saw.
         */
        private fun onTransferAccountIssued(callback: GamebaseDataCallback<TransferAccountInfo>?, transferAccountInfo: TransferAccountInfo?, exception: GamebaseException?) {
            callback?.onCallback(transferAccountInfo, exception)
            getOrCreateReport()?.reportIssueTransferAccount(transferAccountInfo, exception)
        }

        // Collects the stored login details (provider, IdP code, sub code, extra params) for reporting.
        private fun buildLoginParams(): MutableMap<String, Any?> =
            hashMapOf<String, Any?>().also {
                // Each key is added only when its source yields a non-null value, so the map can
                // come back empty. For example, with a stored provider P and a stored sub code S
                // but no extra params, the result is {provider_name: P, sub_code: S}. The provider
                // here comes from Gamebase, not from any caller argument.
                Gamebase.getLastLoggedInProvider()?.let { provider -> it["provider_name"] = provider }
                // auth may be null before initialization. The safe call then skips the key, so
                // thirdIdPCode is absent rather than null.
                GamebaseCore.getInstance().auth?.getStoredLoginKey()?.let { key -> it["thirdIdPCode"] = key }
                // The preference read is wrapped so that a thrown exception counts as a missing
                // value. Building report parameters then never fails the surrounding login or
                // report call.
                try {
                    PreferencesUtil.getString("gamebase_sub_code", null)
                } catch (e: Exception) {
                    null
                }?.let { subCode -> it["sub_code"] = subCode }
                // Same treatment for the stored extra-params map: if the read throws or finds
                // nothing, the extra_params key is simply left out.
                try {
                    PreferencesUtil.getMap("authExtraParams")
                } catch (e: Exception) {
                    null
                }?.let { extraParams -> it["extra_params"] = extraParams }
            }

        // Drops entries whose key is null or not a String, and those whose value is null: the
        // report maps hold no nulls.
        private fun Map<*, *>?.toStringKeyMap(): Map<String, Any>? =
            this?.entries?.mapNotNull { (key, value) -> if (key is String && value != null) key to value else null }?.toMap()

        /**
         * Shared completion for addMapping once launching status is known. The caller gets the
         * token and exception, then reportAddMapping gets the provider name and the filtered
         * credentials. For example, {"a": 1, "b": null} is reported as {"a": 1}, and a null
         * credentialInfo is reported as null.
         */
        private fun onAddMappingResult(callback: GamebaseDataCallback<AuthToken>?, activity: Activity?, providerName: String?, credentialInfo: Map<String, Any?>?, authToken: AuthToken?, exception: GamebaseException?) {
            callback?.onCallback(authToken, exception)
            // With a null activity the safe call passes a null context to getOrCreateReport.
            getOrCreateReport(activity?.applicationContext)
                ?.reportAddMapping(providerName, credentialInfo.toStringKeyMap(), exception)
        }

        /**
         * Credential-only login shared by loginWithCredentials and changeLogin. It validates the
         * activity, registers it with GamebaseCore, checks initialization and requests launching
         * status. Only on a success code does it hand an AuthCredential built from credentialInfo
         * to auth.login. It sends no report itself: the callback supplied by each caller does
         * that. Each branch calls that callback exactly once.
         */
        private fun internalLogin(activity: Activity?, credentialInfo: Map<String, Any?>?, callback: GamebaseDataCallback<AuthToken>?) {
            if (activity == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "internalLogin() : activity is null")
                // newErrorWithAppendMessage adds the method and the missing argument to the
                // INVALID_PARAMETER error.
                callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.INVALID_PARAMETER, "internalLogin() : activity is null"))
            } else {
                // setActivity runs before the initialization check, so the core's current activity
                // is updated even when the call then fails as not initialized.
                GamebaseCore.getInstance().setActivity(activity)
                // The credential is built before launching status is known. It is used only if
                // launching succeeds.
                val providerCredential = AuthCredential(credentialInfo)

                if (GamebaseCore.getInstance().isInitialized) {
                    // Launching status is requested asynchronously. Every outcome past this point
                    // is delivered from inside this callback.
                    GamebaseCore.getInstance().requestLaunchingStatus { launchingInfo, exception ->
                        if (exception != null || launchingInfo == null) {
                            callback?.onCallback(null, exception)
                            return@requestLaunchingStatus
                        } else if (GamebaseCore.isHttpSuccess(launchingInfo.code) == false) {
                            // The launching code and message are wrapped into a GamebaseException,
                            // which then becomes the inner exception of an error with domain
                            // Launching and code 3701.
                            val gamebaseException = GamebaseException("Launching", launchingInfo.code, launchingInfo.message)
                            callback?.onCallback(null, GamebaseError.newError("Launching", 3701, gamebaseException))
                            return@requestLaunchingStatus
                        }

                        // Reached only with a success launching code. The ?: fallback runs when
                        // the safe call on auth yields null, and hands NOT_INITIALIZED to the
                        // callback.
                        GamebaseCore.getInstance().auth?.login(activity, providerCredential) { authToken, exception -> callback?.onCallback(authToken, exception) }
                            ?: callback?.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED))
                    }
                } else {
                    // No launching request is made when the core is not initialized; the failure
                    // is delivered synchronously.
                    val errorMessage = "internalLogin() : Gamebase is not initialized. Please initialize Gamebase first."
                    Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage)

                    val exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                    callback?.onCallback(null, exception)
                }
            }
        }

        // On success the report carries the login params stored by the login itself.
        private fun onLoginResultWithParams(callback: GamebaseDataCallback<AuthToken>?, requestParams: Map<String, Any?>, activity: Activity?, providerName: String?, token: AuthToken?, exception: GamebaseException?) {
            // The caller receives the raw result before the report parameters are chosen, so the
            // report work comes after the caller has its answer.
            callback?.onCallback(token, exception)
            // On failure, the snapshot that login() built before the request is kept. It holds the
            // stored values, the caller's filtered credentials and the provider argument under
            // provider_name.
            val finalRequestParams = if (Gamebase.isSuccess(exception)) buildLoginParams() else requestParams
            // toStringKeyMap drops null values from the Any? map. Its result type is nullable, so
            // an empty map is substituted to keep the report argument non-null.
            getOrCreateReport(activity?.applicationContext)?.reportLogin(providerName, finalRequestParams.toStringKeyMap() ?: emptyMap(), exception)
        }

        /**
         * Completion for changeLogin. It reports the credential map built from the ticket (null
         * values dropped), together with the ticket itself and the exception.
         */
        private fun onChangeLoginTokenResult(callback: GamebaseDataCallback<AuthToken>?, activity: Activity?, credentialInfo: Map<String, Any?>, forcingMappingTicket: ForcingMappingTicket?, token: AuthToken?, exception: GamebaseException?) {
            callback?.onCallback(token, exception)
            getOrCreateReport(activity?.applicationContext)?.reportChangeLogin(credentialInfo.toStringKeyMap(), forcingMappingTicket, exception)
        }

        /**
         * Wraps the callback passed to internalLogin, so every outcome is delivered to the caller
         * and then reported as a credential login. That includes the activity-null and
         * not-initialized failures raised inside internalLogin.
         */
        @JvmStatic
        fun loginWithCredentials(activity: Activity?, credentialInfo: Map<String, Any?>?, callback: GamebaseDataCallback<AuthToken>?) {
            internalLogin(activity, credentialInfo) { authToken, exception ->
                callback?.onCallback(authToken, exception)
                // A null activity gives a null context here, and a null credentialInfo is reported
                // as null.
                getOrCreateReport(activity?.applicationContext)?.reportCredentialLogin(
                    credentialInfo.toStringKeyMap(),
                    exception
                )
            }
        }

        /**
         * Runs the logout with a report object chosen by the caller. A null report means no report
         * is sent. It does not call setActivity itself. providerNames goes to auth.logout
         * unfiltered and is filtered only for the report.
         */
        @JvmStatic
        fun logoutWithReport(
            activity: Activity?,
            providerNames: Map<String, Any?>?,
            report: GamebaseInternalReport?,
            callback: GamebaseCallback?
        ) {
            // Not initialized: the callback and the report both get the same NOT_INITIALIZED
            // exception, synchronously.
            if (GamebaseCore.getInstance().isInitialized == false) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "logout() : Gamebase is not initialized. Please initialize Gamebase first.")
                val exception =
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(exception)
                report?.reportLogout(exception, providerNames.toStringKeyMap())
            } else {
                // auth.logout's callback carries only an exception. The same value goes to the
                // caller and then to the report. The ?: fallback for a null auth hands
                // NOT_INITIALIZED to the callback.
                GamebaseCore.getInstance().auth?.logout(activity, providerNames) {
                    callback?.onCallback(it)
                    report?.reportLogout(it, providerNames.toStringKeyMap())
                } ?: callback?.onCallback(
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                )
            }
        }

        /**
         * Validates the activity and records it in GamebaseCore before delegating to
         * logoutWithReport. Both public logout overloads route through here with a report obtained
         * for the activity's context.
         */
        @JvmStatic
        fun logoutInternal(
            activity: Activity?,
            providerNames: Map<String, Any?>?,
            report: GamebaseInternalReport?,
            callback: GamebaseCallback?
        ) {
            if (activity == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "logout() : activity is null")
                val exception = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                    GamebaseError.INVALID_PARAMETER,
                    "logout() : activity is null"
                )
                // Callback first, then the report, using the same exception instance and the
                // filtered provider names.
                callback?.onCallback(exception)
                report?.reportLogout(exception, providerNames.toStringKeyMap())
            } else {
                // logoutWithReport never registers the activity, so it is set here before
                // delegating.
                GamebaseCore.getInstance().setActivity(activity)
                logoutWithReport(activity, providerNames, report, callback)
            }
        }

        /**
         * Asks auth to add a mapping for providerName, with optional credentialInfo, after checks
         * on the activity, the provider, initialization and launching. Each early validation
         * failure and each launching or auth result is reported through reportAddMapping.
         */
        @JvmStatic
        fun addMapping(
            activity: Activity?,
            providerName: String?,
            credentialInfo: Map<String, Any?>?,
            callback: GamebaseDataCallback<AuthToken>?
        ) {
            if (activity == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : activity is null")
                val exception =
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                        GamebaseError.INVALID_PARAMETER,
                        "addMapping() : activity is null"
                    )
                callback?.onCallback(null, exception)
                // No activity is available on this path, so getOrCreateReport is called without a
                // context.
                getOrCreateReport()?.reportAddMapping(
                    providerName,
                    credentialInfo.toStringKeyMap(),
                    exception
                )
                return
            }

            if (providerName == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : providerName is null")
                val exception =
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                        GamebaseError.INVALID_PARAMETER,
                        "addMapping() : providerName is null"
                    )
                callback?.onCallback(null, exception)
                // providerName is null on this path, so the report receives a null provider name
                // with the filtered credentials.
                getOrCreateReport(activity.applicationContext)?.reportAddMapping(
                    providerName,
                    credentialInfo.toStringKeyMap(),
                    exception
                )
                return
            }

            // Reached only with both the activity and providerName present. The activity is
            // registered before initialization is checked.
            GamebaseCore.getInstance().setActivity(activity)

            if (GamebaseCore.getInstance().isInitialized) {
                // The launching status decides whether auth is called at all; launching failures
                // go to onAddMappingResult with a null token.
                GamebaseCore.getInstance().requestLaunchingStatus { launchingInfo, launchingException ->
                    if (launchingException != null || launchingInfo == null) {
                        // launchingException may be null when launchingInfo is null; it is passed
                        // through as it is.
                        onAddMappingResult(
                            callback,
                            activity,
                            providerName,
                            credentialInfo,
                            null,
                            launchingException
                        )
                    } else if (GamebaseCore.isHttpSuccess(launchingInfo.code) == false) {
                        // For example, a launching code C for which isHttpSuccess is false, with
                        // message M, becomes a Launching/3701 error wrapping a GamebaseException
                        // that carries C and M.
                        val gamebaseException = GamebaseError.newError(
                            "Launching",
                            3701,
                            GamebaseException(
                                "Launching",
                                launchingInfo.code,
                                launchingInfo.message
                            )
                        )
                        onAddMappingResult(
                            callback,
                            activity,
                            providerName,
                            credentialInfo,
                            null,
                            gamebaseException
                        )
                    } else {
                        // credentialInfo goes to auth unfiltered, possibly null. Only the copy
                        // sent to the report is filtered.
                        GamebaseCore.getInstance().auth?.addMappingWithProvider(
                            activity,
                            providerName,
                            credentialInfo
                        ) { authToken, exception ->
                            onAddMappingResult(
                                callback,
                                activity,
                                providerName,
                                credentialInfo,
                                authToken,
                                exception
                            )
                        } ?: callback?.onCallback(
                            null,
                            GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                        )
                    }
                }
            } else {
                // Not initialized: fails synchronously without a launching request, and still
                // reports with the given provider and credentials.
                val errorMessage =
                    "addMapping() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage)

                val exception =
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, exception)

                getOrCreateReport(activity.applicationContext)?.reportAddMapping(
                    providerName,
                    credentialInfo.toStringKeyMap(),
                    exception
                )
            }
        }

        /**
         * Adds a mapping from a credential map alone, with no separate provider argument. After
         * launching succeeds, the map becomes an AuthCredential passed to auth.addMapping. Results
         * are reported through reportAddMappingWithCredential.
         */
        @JvmStatic
        fun addMappingWithCredentials(
            activity: Activity?,
            credentialInfo: Map<String, Any?>?,
            callback: GamebaseDataCallback<AuthToken>?
        ) {
            if (activity == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : activity is null")
                val exception =
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                        GamebaseError.INVALID_PARAMETER,
                        "addMapping() : activity is null"
                    )
                callback?.onCallback(null, exception)
                // The early failures on this path report an empty map instead of the caller's
                // credentials.
                getOrCreateReport()?.reportAddMappingWithCredential(emptyMap(), exception)
                return
            }

            if (credentialInfo == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : credentialInfo is null")
                val exception =
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                        GamebaseError.INVALID_PARAMETER,
                        "addMapping() : credentialInfo is null"
                    )
                callback?.onCallback(null, exception)
                // credentialInfo is null on this path, so there is nothing to filter and an empty
                // map is reported.
                getOrCreateReport(activity.applicationContext)?.reportAddMappingWithCredential(emptyMap(), exception)
                return
            }

            // Both arguments are known to be non-null past this point; the activity is registered
            // before initialization is checked.
            GamebaseCore.getInstance().setActivity(activity)

            if (GamebaseCore.getInstance().isInitialized) {
                GamebaseCore.getInstance().requestLaunchingStatus { launchingInfo, launchingException ->
                    if (launchingException != null || launchingInfo == null) {
                        // Launching failure: the launching exception, possibly null, goes to the
                        // callback and then to the report with the filtered credentials.
                        callback?.onCallback(null, launchingException)
                        getOrCreateReport(activity.applicationContext)?.reportAddMappingWithCredential(
                            credentialInfo.toStringKeyMap(),
                            launchingException
                        )
                    } else if (GamebaseCore.isHttpSuccess(launchingInfo.code) == false) {
                        // Same Launching/3701 wrapping as the other mapping calls, carrying the
                        // launching code and message.
                        val gamebaseException = GamebaseError.newError(
                            "Launching",
                            3701,
                            GamebaseException(
                                "Launching",
                                launchingInfo.code,
                                launchingInfo.message
                            )
                        )
                        callback?.onCallback(null, gamebaseException)
                        getOrCreateReport(activity.applicationContext)?.reportAddMappingWithCredential(
                            credentialInfo.toStringKeyMap(),
                            gamebaseException
                        )
                    } else {
                        // The AuthCredential is built only after launching succeeds.
                        // credentialInfo is smart-cast to non-null by the earlier check.
                        val providerCredential = AuthCredential(credentialInfo)
                        // auth's result goes to the caller, then to the report. The ?: fallback
                        // for a null auth reaches the callback with NOT_INITIALIZED.
                        GamebaseCore.getInstance().auth?.addMapping(
                            activity,
                            providerCredential
                        ) { authToken, exception ->
                            callback?.onCallback(authToken, exception)
                            getOrCreateReport(activity.applicationContext)?.reportAddMappingWithCredential(
                                credentialInfo.toStringKeyMap(),
                                exception
                            )
                        } ?: callback?.onCallback(
                            null,
                            GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                        )
                    }
                }
            } else {
                // Not initialized: a synchronous failure, reported with the filtered credentials.
                val errorMessage =
                    "addMapping() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage)

                val exception =
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, exception)

                getOrCreateReport(activity.applicationContext)?.reportAddMappingWithCredential(
                    credentialInfo.toStringKeyMap(),
                    exception
                )
            }
        }

        /**
         * Forces a mapping for providerName using forcingMappingKey. The three argument checks run
         * in the order activity, providerName, forcingMappingKey, and each returns after the
         * callback without a report. Initialization, launching and auth results are all reported
         * through reportAddMappingForciblyWithKey.
         */
        @JvmStatic
        fun addMappingForcibly(
            activity: Activity?,
            providerName: String?,
            forcingMappingKey: String?,
            credentialInfo: Map<String, Any?>?,
            callback: GamebaseDataCallback<AuthToken>?
        ) {
            // Only the first missing argument is reported to the caller, because each check
            // returns.
            if (activity == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : activity is null")
                val exception = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                    GamebaseError.INVALID_PARAMETER,
                    "addMappingForcibly() : activity is null"
                )
                callback?.onCallback(null, exception)
                return
            }

            if (providerName == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : providerName is null")
                val exception =
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                        GamebaseError.INVALID_PARAMETER,
                        "addMappingForcibly() : providerName is null"
                    )
                callback?.onCallback(null, exception)
                return
            }

            // The key must be non-null; an empty string passes this check.
            if (forcingMappingKey == null) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "addMappingForcibly() : forcingMappingKey is null"
                )
                val exception =
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                        GamebaseError.INVALID_PARAMETER,
                        "addMappingForcibly() : forcingMappingKey is null"
                    )
                callback?.onCallback(null, exception)
                return
            }

            // All three arguments are present; the activity is registered before initialization is
            // checked.
            GamebaseCore.getInstance().setActivity(activity)

            if (GamebaseCore.getInstance().isInitialized) {
                GamebaseCore.getInstance().requestLaunchingStatus { launchingInfo, launchingException ->
                    if (launchingException != null || launchingInfo == null) {
                        // The report carries the key, the provider and the filtered credentials,
                        // which may be null.
                        callback?.onCallback(null, launchingException)
                        getOrCreateReport(activity.applicationContext)?.reportAddMappingForciblyWithKey(
                            forcingMappingKey,
                            providerName,
                            credentialInfo.toStringKeyMap(),
                            launchingException
                        )
                    } else if (GamebaseCore.isHttpSuccess(launchingInfo.code) == false) {
                        // Same Launching/3701 wrapping with the launching code and message.
                        val gamebaseException = GamebaseError.newError(
                            "Launching",
                            3701,
                            GamebaseException(
                                "Launching",
                                launchingInfo.code,
                                launchingInfo.message
                            )
                        )
                        callback?.onCallback(null, gamebaseException)
                        getOrCreateReport(activity.applicationContext)?.reportAddMappingForciblyWithKey(
                            forcingMappingKey,
                            providerName,
                            credentialInfo.toStringKeyMap(),
                            gamebaseException
                        )
                    } else {
                        // credentialInfo may be null and is forwarded to auth unfiltered, together
                        // with the provider name as the caller gave it, not lowercased.
                        GamebaseCore.getInstance().auth?.addMappingForciblyWithIdP(
                            activity,
                            providerName,
                            forcingMappingKey,
                            credentialInfo
                        ) { authToken, exception ->
                            callback?.onCallback(authToken, exception)
                            getOrCreateReport(activity.applicationContext)?.reportAddMappingForciblyWithKey(
                                forcingMappingKey,
                                providerName,
                                credentialInfo.toStringKeyMap(),
                                exception
                            )
                        } ?: callback?.onCallback(
                            null,
                            GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                        )
                    }
                }
            } else {
                // Not initialized: a synchronous failure, reported with the same key, provider and
                // credentials.
                val errorMessage =
                    "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage)

                val exception =
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, exception)

                getOrCreateReport(activity.applicationContext)?.reportAddMappingForciblyWithKey(
                    forcingMappingKey,
                    providerName,
                    credentialInfo.toStringKeyMap(),
                    exception
                )
            }
        }

        /**
         * Forces a mapping from a credential map and a forcing key. credentialInfo comes before
         * forcingMappingKey here, the reverse of the provider-based overload. Argument failures
         * are not reported; the later outcomes go to reportAddMappingForciblyWithCredential.
         */
        @JvmStatic
        fun addMappingForciblyWithCredentials(
            activity: Activity?,
            credentialInfo: Map<String, Any?>?,
            forcingMappingKey: String?,
            callback: GamebaseDataCallback<AuthToken>?
        ) {
            if (activity == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : activity is null")
                val exception = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                    GamebaseError.INVALID_PARAMETER,
                    "addMappingForcibly() : activity is null"
                )
                callback?.onCallback(null, exception)
                return
            }

            // Checked before the key, so with both missing the message names credentialInfo.
            if (credentialInfo == null) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "addMappingForcibly() : credentialInfo is null"
                )
                val exception =
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                        GamebaseError.INVALID_PARAMETER,
                        "addMappingForcibly() : credentialInfo is null"
                    )
                callback?.onCallback(null, exception)
                return
            }

            // An empty key string passes; only null is rejected.
            if (forcingMappingKey == null) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "addMappingForcibly() : forcingMappingKey is null"
                )
                val exception =
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                        GamebaseError.INVALID_PARAMETER,
                        "addMappingForcibly() : forcingMappingKey is null"
                    )
                callback?.onCallback(null, exception)
                return
            }

            // Arguments are validated; the activity is registered before the initialization check.
            GamebaseCore.getInstance().setActivity(activity)

            if (GamebaseCore.getInstance().isInitialized) {
                GamebaseCore.getInstance().requestLaunchingStatus { launchingInfo, launchingException ->
                    if (launchingException != null || launchingInfo == null) {
                        callback?.onCallback(null, launchingException)
                        // toStringKeyMap on the non-null map still has a nullable type, so
                        // emptyMap() is the fallback for the report.
                        getOrCreateReport(activity.applicationContext)?.reportAddMappingForciblyWithCredential(
                            forcingMappingKey,
                            credentialInfo.toStringKeyMap() ?: emptyMap(),
                            launchingException
                        )
                    } else if (GamebaseCore.isHttpSuccess(launchingInfo.code) == false) {
                        // Same Launching/3701 wrapping with the launching code and message.
                        val gamebaseException = GamebaseError.newError(
                            "Launching",
                            3701,
                            GamebaseException(
                                "Launching",
                                launchingInfo.code,
                                launchingInfo.message
                            )
                        )
                        callback?.onCallback(null, gamebaseException)
                        getOrCreateReport(activity.applicationContext)?.reportAddMappingForciblyWithCredential(
                            forcingMappingKey,
                            credentialInfo.toStringKeyMap() ?: emptyMap(),
                            gamebaseException
                        )
                    } else {
                        // Built only after launching succeeds, from the unfiltered credential map.
                        val providerCredential = AuthCredential(credentialInfo)
                        // The ?: fallback for a null auth reaches the callback with
                        // NOT_INITIALIZED.
                        GamebaseCore.getInstance().auth?.addMappingForciblyWithCredential(
                            activity,
                            providerCredential,
                            forcingMappingKey
                        ) { authToken, exception ->
                            callback?.onCallback(authToken, exception)
                            getOrCreateReport(activity.applicationContext)?.reportAddMappingForciblyWithCredential(
                                forcingMappingKey,
                                credentialInfo.toStringKeyMap() ?: emptyMap(),
                                exception
                            )
                        } ?: callback?.onCallback(
                            null,
                            GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                        )
                    }
                }
            } else {
                // Not initialized: a synchronous failure, reported with the key and the filtered
                // credentials.
                val errorMessage =
                    "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage)

                val exception =
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, exception)

                getOrCreateReport(activity.applicationContext)?.reportAddMappingForciblyWithCredential(
                    forcingMappingKey,
                    credentialInfo.toStringKeyMap() ?: emptyMap(),
                    exception
                )
            }
        }

        /**
         * Overload that takes a ForcingMappingTicket instead of a provider and key. Kotlin and
         * Java pick it by its three parameters, (Activity?, ForcingMappingTicket?, callback).
         * Argument failures return without a report; later outcomes go to reportAddMappingForcibly
         * with the ticket.
         */
        @JvmStatic
        fun addMappingForcibly(
            activity: Activity?,
            forcingMappingTicket: ForcingMappingTicket?,
            callback: GamebaseDataCallback<AuthToken>?
        ) {
            if (activity == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : activity is null")
                val exception = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                    GamebaseError.INVALID_PARAMETER,
                    "addMappingForcibly() : activity is null"
                )
                callback?.onCallback(null, exception)
                return
            }

            // The ticket is the only required input besides the activity; its contents are not
            // inspected here.
            if (forcingMappingTicket == null) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "addMappingForcibly() : forcingMappingTicket is null"
                )
                val exception =
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                        GamebaseError.INVALID_PARAMETER,
                        "addMappingForcibly() : forcingMappingTicket is null"
                    )
                callback?.onCallback(null, exception)
                return
            }

            // Activity and ticket are present; the activity is registered before the
            // initialization check.
            GamebaseCore.getInstance().setActivity(activity)

            if (GamebaseCore.getInstance().isInitialized) {
                GamebaseCore.getInstance().requestLaunchingStatus { launchingInfo, launchingException ->
                    if (launchingException != null || launchingInfo == null) {
                        // Launching failure: the caller gets the launching exception, possibly
                        // null, then the report gets the ticket.
                        callback?.onCallback(null, launchingException)
                        getOrCreateReport(activity.applicationContext)?.reportAddMappingForcibly(
                            forcingMappingTicket,
                            launchingException
                        )
                    } else if (GamebaseCore.isHttpSuccess(launchingInfo.code) == false) {
                        // Same Launching/3701 wrapping with the launching code and message.
                        val gamebaseException = GamebaseError.newError(
                            "Launching",
                            3701,
                            GamebaseException(
                                "Launching",
                                launchingInfo.code,
                                launchingInfo.message
                            )
                        )
                        callback?.onCallback(null, gamebaseException)
                        getOrCreateReport(activity.applicationContext)?.reportAddMappingForcibly(
                            forcingMappingTicket,
                            gamebaseException
                        )
                    } else {
                        // The ticket goes to auth as it is. The ?: fallback for a null auth
                        // reaches the callback with NOT_INITIALIZED.
                        GamebaseCore.getInstance().auth?.addMappingForciblyWithTicket(
                            activity,
                            forcingMappingTicket
                        ) { authToken, exception ->
                            callback?.onCallback(authToken, exception)
                            getOrCreateReport(activity.applicationContext)?.reportAddMappingForcibly(
                                forcingMappingTicket,
                                exception
                            )
                        } ?: callback?.onCallback(
                            null,
                            GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                        )
                    }
                }
            } else {
                // Not initialized: a synchronous failure, reported with the ticket.
                val errorMessage =
                    "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage)

                val exception =
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, exception)

                getOrCreateReport(activity.applicationContext)?.reportAddMappingForcibly(forcingMappingTicket, exception)
            }
        }

        /**
         * Removes the mapping for providerName. Unlike the add calls, providerName is checked
         * inside the launching callback, after a success code. A null providerName combined with a
         * failing launching status therefore yields the launching error rather than
         * INVALID_PARAMETER. No path here sends a report.
         */
        @JvmStatic
        fun removeMapping(
            activity: Activity?,
            providerName: String?,
            callback: GamebaseCallback?
        ) {
            if (activity == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "removeMapping() : activity is null")
                val exception = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                    GamebaseError.INVALID_PARAMETER,
                    "removeMapping() : activity is null"
                )
                callback?.onCallback(exception)
                return
            }

            // The activity is registered before initialization is checked, even though
            // providerName has not been checked yet.
            GamebaseCore.getInstance().setActivity(activity)

            if (GamebaseCore.getInstance().isInitialized) {
                GamebaseCore.getInstance().requestLaunchingStatus { launchingInfo, launchingException ->
                    if (launchingException != null || launchingInfo == null) {
                        callback?.onCallback(launchingException)
                    } else if (GamebaseCore.isHttpSuccess(launchingInfo.code) == false) {
                        // Same Launching/3701 wrapping with the launching code and message.
                        val exception = GamebaseError.newError(
                            "Launching",
                            3701,
                            GamebaseException(
                                "Launching",
                                launchingInfo.code,
                                launchingInfo.message
                            )
                        )
                        callback?.onCallback(exception)
                    } else {
                        // Checked only once launching has succeeded.
                        if (providerName == null) {
                            Logger.w(
                                "GamebaseCoreAuthStaticWrapper",
                                "removeMapping() : providerName is null"
                            )
                            val exception = GamebaseError.newErrorWithAppendMessage(
                                "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                                GamebaseError.INVALID_PARAMETER,
                                "removeMapping() : providerName is null"
                            )
                            callback?.onCallback(exception)
                            // return@requestLaunchingStatus ends only the lambda, which skips the
                            // auth call below.
                            return@requestLaunchingStatus
                        }

                        // The caller's callback is handed directly to auth, so auth alone decides
                        // what the caller receives. providerName is smart-cast to non-null by the
                        // check above.
                        GamebaseCore.getInstance().auth?.removeMappingCallback(activity, providerName, callback)
                            ?: callback?.onCallback(
                                GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                            )
                    }
                }
            } else {
                val errorMessage =
                    "removeMapping() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage)

                val exception =
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(exception)
            }
        }

        /**
         * Logs in through a named provider. Before any request it assembles requestParams from the
         * stored login details, the caller's filtered credentials and the provider argument, so
         * every failure report carries the same snapshot. On success, onLoginResultWithParams
         * rebuilds the parameters from storage.
         */
        @JvmStatic
        fun login(
            activity: Activity?,
            providerName: String?,
            credentialInfo: Map<String, Any?>?,
            callback: GamebaseDataCallback<AuthToken>?
        ) {
            if (activity == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "login() : activity is null")
                val exception =
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                        GamebaseError.INVALID_PARAMETER,
                        "login() : activity is null"
                    )
                callback?.onCallback(null, exception)
                return
            }

            if (providerName == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "login() : providerName is null")
                val exception =
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                        GamebaseError.INVALID_PARAMETER,
                        "login() : providerName is null"
                    )
                callback?.onCallback(null, exception)
                return
            }

            GamebaseCore.getInstance().setActivity(activity)
            // Built before initialization is checked, so the stored values are read even when the
            // call then fails as not initialized.
            val requestParams = buildLoginParams()
            // Caller credentials overwrite stored entries with the same key, and null values are
            // dropped. For example, stored {provider_name: A, sub_code: S} plus credentials
            // {sub_code: T, x: null} gives {provider_name: A, sub_code: T}.
            if (credentialInfo != null) {
                requestParams.putAll(credentialInfo.toStringKeyMap() ?: emptyMap())
            }
            // Set last, so the provider argument replaces both the stored provider and any
            // provider_name in credentialInfo.
            requestParams["provider_name"] = providerName

            if (GamebaseCore.getInstance().isInitialized) {
                GamebaseCore.getInstance().requestLaunchingStatus { launchingInfo, launchingException ->
                    if (launchingException != null || launchingInfo == null) {
                        // Launching failure: the callback comes first, then the report with the
                        // prepared snapshot and the launching exception.
                        callback?.onCallback(null, launchingException)
                        getOrCreateReport(activity.applicationContext)?.reportLogin(
                            providerName,
                            requestParams.toStringKeyMap() ?: emptyMap(),
                            launchingException
                        )
                    } else if (GamebaseCore.isHttpSuccess(launchingInfo.code) == false) {
                        // Same Launching/3701 wrapping with the launching code and message.
                        val gamebaseException = GamebaseError.newError(
                            "Launching",
                            3701,
                            GamebaseException(
                                "Launching",
                                launchingInfo.code,
                                launchingInfo.message
                            )
                        )
                        callback?.onCallback(null, gamebaseException)
                        getOrCreateReport(activity.applicationContext)?.reportLogin(
                            providerName,
                            requestParams.toStringKeyMap() ?: emptyMap(),
                            gamebaseException
                        )
                    } else {
                        // auth receives the provider name lowercased with the default locale, plus
                        // the unfiltered credentialInfo; the reports use providerName as passed.
                        // Default-locale lowercasing depends on the device; under a Turkish
                        // locale, for instance, "I" becomes a dotless "ı".
                        GamebaseCore.getInstance().auth?.loginWithProvider(
                            activity,
                            providerName.lowercase(Locale.getDefault()),
                            credentialInfo
                        ) { authToken, exception ->
                            onLoginResultWithParams(
                                callback,
                                requestParams,
                                activity,
                                providerName,
                                authToken,
                                exception
                            )
                        } ?: callback?.onCallback(
                            null,
                            GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                        )
                    }
                }
            } else {
                // Not initialized: a synchronous failure, still reported with the prepared
                // snapshot.
                val errorMessage =
                    "login() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage)

                val exception =
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, exception)

                getOrCreateReport(activity.applicationContext)?.reportLogin(
                    providerName,
                    requestParams.toStringKeyMap() ?: emptyMap(),
                    exception
                )
            }
        }

        /**
         * Logs in again with the last recorded provider. It requests no fresh launching status: it
         * reads the cached launchingStatus, and a null cached value lets the login proceed.
         * Reports are sent only when canReportLogin was true at the start.
         */
        @JvmStatic
        fun loginForLastLoggedInProvider(
            activity: Activity?,
            credentialInfo: Map<String, Any?>?,
            callback: GamebaseDataCallback<AuthToken>?
        ) {
            if (activity == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "loginForLastLoggedInProvider() : activity is null")
                val exception =
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                        GamebaseError.INVALID_PARAMETER,
                        "loginForLastLoggedInProvider() : activity is null"
                    )
                callback?.onCallback(null, exception)
                return
            }

            GamebaseCore.getInstance().setActivity(activity)

            // Only report when a report is available and a previous provider exists.
            val canReportLogin = getOrCreateReport(activity.applicationContext) != null && !TextUtils2.isNullOrEmpty(Gamebase.getLastLoggedInProvider())
            // canReportLogin, providerName and requestParams are fixed here, before any request.
            // The completion callback reports these captured, pre-login values.
            val providerName = Gamebase.getLastLoggedInProvider()
            val requestParams = buildLoginParams()

            // Not initialized: the callback gets NOT_INITIALIZED; the report follows only if
            // canReportLogin.
            if (GamebaseCore.getInstance().isInitialized == false) {
                val errorMessage =
                    "loginForLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage)

                val exception =
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, exception)

                if(canReportLogin) {
                    getOrCreateReport(activity.applicationContext)?.reportLastProviderLogin(providerName, requestParams.toStringKeyMap() ?: emptyMap(), exception)
                }
            } else {
                // The cached status is read synchronously. An error results only when it exists
                // and its code is not a success.
                val launchingInfo = GamebaseCore.getInstance().launchingStatus
                if (launchingInfo != null && !GamebaseCore.isHttpSuccess(launchingInfo.code)) {
                    // Same Launching/3701 wrapping as the asynchronous paths, built from the
                    // cached code and message.
                    val exception = GamebaseError.newError(
                        "Launching",
                        3701,
                        GamebaseException("Launching", launchingInfo.code, launchingInfo.message)
                    )
                    callback?.onCallback(null, exception)

                    if(canReportLogin) {
                        getOrCreateReport(activity.applicationContext)?.reportLastProviderLogin(providerName, requestParams.toStringKeyMap() ?: emptyMap(), exception)
                    }
                } else {
                    // credentialInfo goes to auth unchanged and, unlike login(), is not merged
                    // into the reported parameters.
                    GamebaseCore.getInstance().auth?.loginForLastLoggedInAsync(activity, credentialInfo) { authToken, error ->
                        callback?.onCallback(authToken, error)

                        if(canReportLogin) {
                            getOrCreateReport(activity.applicationContext)?.reportLastProviderLogin(providerName, requestParams.toStringKeyMap() ?: emptyMap(), error)
                        }
                    } ?: callback?.onCallback(
                        null,
                        GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                    )
                }
            }
        }

        /**
         * Logs in as the account named by a ForcingMappingTicket by turning the ticket into a
         * credential map for internalLogin. For a null ticket the report is sent before the
         * callback, the reverse of the order used elsewhere.
         */
        @JvmStatic
        fun changeLogin(
            activity: Activity?,
            forcingMappingTicket: ForcingMappingTicket?,
            callback: GamebaseDataCallback<AuthToken>?
        ) {
            if (forcingMappingTicket == null) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "changeLogin() : 'forcingMappingTicket' is null"
                )
                val exception =
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                        GamebaseError.INVALID_PARAMETER,
                        "changeLogin() : 'forcingMappingTicket' is null"
                    )

                // Reports an empty map and the null ticket. The activity may also be null, which
                // gives a null context.
                getOrCreateReport(activity?.applicationContext)?.reportChangeLogin(
                    HashMap<String, Any>(),
                    forcingMappingTicket,
                    exception
                )
                callback?.onCallback(null, exception)
                return
            }

            // provider_name comes from idPCode and gamebase_access_token from accessToken.
            // sub_code and extra_params are added only when the ticket has them.
            val credentialInfo = HashMap<String, Any?>()
            credentialInfo["provider_name"] = forcingMappingTicket.idPCode
            credentialInfo["gamebase_access_token"] = forcingMappingTicket.accessToken
            // Set for every ticket-based login.
            credentialInfo["ignore_already_logged_in"] = true
            forcingMappingTicket.subCode?.let {
                credentialInfo["sub_code"] = it
            }
            forcingMappingTicket.extraParams?.let {
                credentialInfo["extra_params"] = it
            }
            // internalLogin receives a copy made by toMap(); the report uses the original HashMap,
            // which holds the same entries. Activity and initialization failures from
            // internalLogin also arrive here and are reported.
            internalLogin(activity, credentialInfo.toMap()) { authToken, exception ->
                onChangeLoginTokenResult(callback, activity, credentialInfo, forcingMappingTicket, authToken, exception)
            }
        }

        /**
         * Withdraws the current account after the activity and initialization checks, with no
         * launching-status request. Each path calls back and then reports through reportWithdraw,
         * except the null-auth fallback, which only calls back.
         */
        @JvmStatic
        fun withdraw(
            activity: Activity?,
            callback: GamebaseCallback?
        ) {
            // Local helper used by the auth callback only; the earlier branches repeat the same
            // two steps inline.
            fun notifyWithdrawResult(callback: GamebaseCallback?, activity: Activity?, exception: GamebaseException?) {
                callback?.onCallback(exception)
                getOrCreateReport(activity?.applicationContext)?.reportWithdraw(exception)
            }

            if (activity == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "withdraw() : activity is null")
                val exception =
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                        GamebaseError.INVALID_PARAMETER,
                        "withdraw() : activity is null"
                    )
                callback?.onCallback(exception)
                // No activity, so getOrCreateReport is called without a context.
                getOrCreateReport()?.reportWithdraw(exception)
                return
            }
            // Registered before the initialization check, as in the other activity-based calls.
            GamebaseCore.getInstance().setActivity(activity)

            if (GamebaseCore.getInstance().isInitialized == false) {
                val errorMessage =
                    "withdraw() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage)

                val exception =
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(exception)

                // Not initialized: reported with the activity's context.
                getOrCreateReport(activity.applicationContext)?.reportWithdraw(exception)
            } else {
                GamebaseCore.getInstance().auth?.withdraw(activity) { exception ->
                    notifyWithdrawResult(callback, activity, exception)
                }
                    ?: callback?.onCallback(
                        GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                    )
            }
        }

        @JvmStatic
        fun logout(activity: Activity?, callback: GamebaseCallback?) {
            // Logout with null providerNames, which reaches auth.logout as null. The report object
            // is obtained here for the activity's context; a null activity gives a null context,
            // and logoutInternal then fails with INVALID_PARAMETER.
            logoutInternal(activity, null, getOrCreateReport(activity?.applicationContext), callback)
        }

        @JvmStatic
        fun logout(activity: Activity?, providerNames: Map<String, Any?>?, callback: GamebaseCallback?) {
            // Same as the single-argument logout, but forwards the caller's providerNames to auth
            // and, filtered, to the report.
            logoutInternal(activity, providerNames, getOrCreateReport(activity?.applicationContext), callback)
        }

        /**
         * Synchronous getter. It returns null both when the core is not initialized and when auth
         * is null, so a null result alone does not tell these apart from a missing token.
         */
        @JvmStatic
        fun getAccessToken(): String? {
            if (GamebaseCore.getInstance().isInitialized == false) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "getAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            return GamebaseCore.getInstance().auth?.accessToken
        }

        /**
         * Synchronous lookup of a provider's access token. A null or empty provider name returns
         * null without calling auth; any other name is lowercased with the default locale, so
         * "ABC" is looked up as "abc".
         */
        @JvmStatic
        fun getAuthProviderAccessToken(providerName: String?): String? {
            if (GamebaseCore.getInstance().isInitialized == false) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "getAuthProviderAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }

            // isNullOrEmpty smart-casts providerName to non-null in the else branch.
            return if (providerName.isNullOrEmpty()) {
                null
            } else {
                GamebaseCore.getInstance().auth?.getProviderAccessToken(providerName.lowercase(Locale.getDefault()))
            }
        }

        /**
         * Returns auth's userId, or null when not initialized or when auth is null.
         */
        @JvmStatic
        fun getUserID(): String? {
            if (GamebaseCore.getInstance().isInitialized == false) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "getUserID() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            return GamebaseCore.getInstance().auth?.userId
        }

        /**
         * Only a null name returns null here. An empty string is lowercased and passed to
         * getProviderCredentialId, unlike the access-token and profile lookups, which reject it.
         */
        @JvmStatic
        fun getAuthProviderUserID(providerName: String?): String? {
            if (GamebaseCore.getInstance().isInitialized == false) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "getAuthProviderUserID() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            return providerName?.let {
                GamebaseCore.getInstance().auth?.getProviderCredentialId(it.lowercase(Locale.getDefault()))
            }
        }

        /**
         * Both null and empty names return null before auth is consulted; others are lowercased
         * with the default locale.
         */
        @JvmStatic
        fun getAuthProviderProfile(providerName: String?): AuthProviderProfile? {
            if (GamebaseCore.getInstance().isInitialized == false) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "getAuthProviderProfile() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            if (providerName.isNullOrEmpty()) {
                return null
            }

            return GamebaseCore.getInstance().auth?.getAuthProviderProfile(providerName.lowercase(Locale.getDefault()))
        }

        /**
         * Reads the provider from auth, gated by initialization. buildLoginParams reads
         * Gamebase.getLastLoggedInProvider instead.
         */
        @JvmStatic
        fun getLastLoggedInProvider(): String? {
            if (GamebaseCore.getInstance().isInitialized == false) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "getLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            return GamebaseCore.getInstance().auth?.getLastLoggedInProvider()
        }

        /**
         * Asynchronous form: the caller's callback is handed directly to auth. Not initialized, or
         * a null auth, gives NOT_INITIALIZED with a null value.
         */
        @JvmStatic
        fun requestLastLoggedInProvider(callback: GamebaseDataCallback<String>?) {
            if (GamebaseCore.getInstance().isInitialized == false) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "requestLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.")
                callback?.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED))
                return
            }
            GamebaseCore.getInstance().auth?.requestLastLoggedInProvider(callback)
                ?: callback?.onCallback(
                    null,
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                )
        }

        /**
         * Returns auth's authMappingInfoKeyList as it is, or null when not initialized.
         */
        @JvmStatic
        fun getAuthMappingList(): List<String>? {
            if (GamebaseCore.getInstance().isInitialized == false) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "getAuthMappingList() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            return GamebaseCore.getInstance().auth?.authMappingInfoKeyList
        }

        /**
         * Returns auth's ban info, or null when not initialized or when auth is null.
         */
        @JvmStatic
        fun getBanInfo(): BanInfo? {
            if (GamebaseCore.getInstance().isInitialized == false) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "getBanInfo() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            return GamebaseCore.getInstance().auth?.getBanInfo()
        }

        /**
         * Needs no activity. The not-initialized failure and the auth result are both reported
         * through reportQueryTransferAccount, using getOrCreateReport() without a context.
         */
        @JvmStatic
        fun queryTransferAccount(callback: GamebaseDataCallback<TransferAccountInfo>?) {
            // Local completion: the callback first, then the report with the same info and
            // exception.
            fun onTransferAccountQueried(callback: GamebaseDataCallback<TransferAccountInfo>?, transferAccountInfo: TransferAccountInfo?, exception: GamebaseException?) {
                callback?.onCallback(transferAccountInfo, exception)
                getOrCreateReport()?.reportQueryTransferAccount(transferAccountInfo, exception)
            }

            if (GamebaseCore.getInstance().isInitialized == false) {
                val errorMessage = "queryTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage)
                val exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, exception)
                getOrCreateReport()?.reportQueryTransferAccount(null, exception)
            } else {
                GamebaseCore.getInstance().auth?.queryTransferAccount { transferAccountInfo, exception ->
                    onTransferAccountQueried(callback, transferAccountInfo, exception)
                } ?: callback?.onCallback(
                    null,
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                )
            }
        }

        /**
         * Same shape as queryTransferAccount: a not-initialized failure is reported with null
         * info, and auth's result goes through onTransferAccountIssued.
         */
        @JvmStatic
        fun issueTransferAccount(callback: GamebaseDataCallback<TransferAccountInfo>?) {
            if (GamebaseCore.getInstance().isInitialized == false) {
                val errorMessage = "issueTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage)
                val exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, exception)
                getOrCreateReport()?.reportIssueTransferAccount(null, exception)
            } else {
                GamebaseCore.getInstance().auth?.issueTransferAccount { transferAccountInfo, exception ->
                    onTransferAccountIssued(callback, transferAccountInfo, exception)
                } ?: callback?.onCallback(
                    null,
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                )
            }
        }

        /**
         * Initialization is checked before the configuration, so a null configuration on an
         * uninitialized core yields NOT_INITIALIZED. Both failures and auth's result are reported
         * together with the configuration.
         */
        @JvmStatic
        fun renewTransferAccount(configuration: TransferAccountRenewConfiguration?, callback: GamebaseDataCallback<TransferAccountInfo>?) {
            // Local completion that also passes the configuration to the report, so renewals can
            // be told apart by it.
            fun onTransferAccountRenewed(callback: GamebaseDataCallback<TransferAccountInfo>?, configuration: TransferAccountRenewConfiguration?, transferAccountInfo: TransferAccountInfo?, exception: GamebaseException?) {
                callback?.onCallback(transferAccountInfo, exception)
                getOrCreateReport()?.reportRenewTransferAccount(configuration, transferAccountInfo, exception)
            }

            if (GamebaseCore.getInstance().isInitialized == false) {
                val errorMessage = "renewTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage)
                val exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, exception)
                getOrCreateReport()?.reportRenewTransferAccount(configuration, null, exception)
            } else if (configuration == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "renewTransferAccount() : 'TransferAccountRenewConfiguration' is null")
                val exception = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                    GamebaseError.INVALID_PARAMETER,
                    "renewTransferAccount() : 'TransferAccountRenewConfiguration' is null"
                )
                callback?.onCallback(null, exception)
                // configuration is null on this path, so the report receives a null configuration
                // and null info.
                getOrCreateReport()?.reportRenewTransferAccount(configuration, null, exception)
            } else {
                // configuration is smart-cast to non-null. The ?: fallback for a null auth reaches
                // the callback with NOT_INITIALIZED.
                GamebaseCore.getInstance().auth?.renewTransferAccount(configuration) { transferAccountInfo, exception ->
                    onTransferAccountRenewed(callback, configuration, transferAccountInfo, exception)
                } ?: callback?.onCallback(
                    null,
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                )
            }
        }

        /**
         * Logs in by transferring an account with an id and password. The report receives
         * accountId, the token and the exception, but never the password.
         */
        @JvmStatic
        fun transferAccountWithIdPLogin(accountId: String?, accountPassword: String?, callback: GamebaseDataCallback<AuthToken>?) {
            // Local completion: the callback first, then reportTransferAccount.
            fun onTransferAccountLoginResult(callback: GamebaseDataCallback<AuthToken>?, accountId: String?, authToken: AuthToken?, exception: GamebaseException?) {
                callback?.onCallback(authToken, exception)
                getOrCreateReport()?.reportTransferAccount(accountId, authToken, exception)
            }

            if (GamebaseCore.getInstance().isInitialized == false) {
                val errorMessage = "transferAccountWithIdPLogin() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage)
                val exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, exception)
                getOrCreateReport()?.reportTransferAccount(accountId, null, exception)
            } else if (accountId == null || accountPassword == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "transferAccountWithIdPLogin() : accountId or accountPassword is null")
                val exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.INVALID_PARAMETER)
                callback?.onCallback(null, exception)
            } else {
                // Both values are smart-cast to non-null. The ?: fallback for a null auth reaches
                // the callback with NOT_INITIALIZED.
                GamebaseCore.getInstance().auth?.transferAccountWithIdPLogin(accountId, accountPassword) { authToken, exception ->
                    onTransferAccountLoginResult(callback, accountId, authToken, exception)
                } ?: callback?.onCallback(
                    null,
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                )
            }
        }

        /**
         * Requests a temporary withdrawal. Not-initialized failures and auth's result both go
         * through reportRequestTemporaryWithdrawal, which receives only the exception.
         */
        @JvmStatic
        fun requestTemporaryWithdrawal(callback: GamebaseDataCallback<TemporaryWithdrawalInfo>?) {
            if (GamebaseCore.getInstance().isInitialized == false) {
                val errorMessage = "requestTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage)

                val exception =
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(null, exception)

                getOrCreateReport()?.reportRequestTemporaryWithdrawal(exception)
            } else {
                // The ?: fallback for a null auth reaches the callback with NOT_INITIALIZED.
                GamebaseCore.getInstance().auth?.requestTemporaryWithdrawal { temporaryWithdrawalInfo, exception ->
                    onTemporaryWithdrawalResult(callback, temporaryWithdrawalInfo, exception)
                }
                    ?: callback?.onCallback(
                        null,
                        GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                    )
            }
        }

        /**
         * Cancels a temporary withdrawal. The not-initialized path and auth's result both report
         * through reportCancelTemporaryWithdrawal with the same exception the caller receives.
         */
        @JvmStatic
        fun cancelTemporaryWithdrawal(callback: GamebaseCallback?) {
            // Local completion used only by the auth callback; the not-initialized branch repeats
            // the same two steps inline.
            fun notifyCancelWithdrawal(callback: GamebaseCallback?, exception: GamebaseException?) {
                callback?.onCallback(exception)
                getOrCreateReport()?.reportCancelTemporaryWithdrawal(exception)
            }

            if (GamebaseCore.getInstance().isInitialized == false) {
                val errorMessage =
                    "cancelTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w("GamebaseCoreAuthStaticWrapper", errorMessage)

                val exception =
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                callback?.onCallback(exception)

                getOrCreateReport()?.reportCancelTemporaryWithdrawal(exception)
            } else {
                GamebaseCore.getInstance().auth?.cancelTemporaryWithdrawal { exception ->
                    notifyCancelWithdrawal(callback, exception)
                }
                    ?: callback?.onCallback(
                        GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", GamebaseError.NOT_INITIALIZED)
                    )
            }
        }
    }
}
