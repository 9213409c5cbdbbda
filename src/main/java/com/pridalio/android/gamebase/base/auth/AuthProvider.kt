package com.pridalio.android.gamebase.base.auth

import android.app.Activity
import android.content.Intent
import com.pridalio.android.gamebase.AuthCredential
import com.pridalio.android.gamebase.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Only logout accepts a null Activity; authenticate and unlink need a live one.
 */
interface AuthProvider {
    /**
     * AuthProviderConfiguration을 기반으로 인증을 시도한다.
     * @param activity 활성화 된 Activity
     * @param configuration authentication 인증을 위한 설정값
     * @param callback 결과 이벤트 callback
     */
    fun authenticate(activity: Activity, configuration: AuthProviderConfiguration, callback: LoginCallback?)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun initialize(activity: Activity, configuration: AuthProviderConfiguration)

    /**
     * 현재 로그인 된 실제 provider에서 연동을 해제한다.
     * @param activity 활성화 된 Activity
     * @param callback 결과 이벤트 callback
     */
    fun unlink(activity: Activity, callback: UnlinkCallback?)
    /**
     * 로그아웃을 시도한다.
     * @param activity 활성화 된 Activity
     * @param callback 결과 이벤트 callback
     */
    fun logout(activity: Activity?, callback: LogoutCallback?)
    fun isLoggedIn(): Boolean
    fun getAccessToken(): String?
    fun getProfile(): AuthProviderProfile?
    fun getUserId(): String?
    fun getProviderName(): String
    fun getAdapterVersion(): String
    fun getError(): GamebaseException?
    interface LoginCallback {
        /**
         * 인증이 성공했을 경우
         * @param credential 인증 결과 accessToken
         * @param profile 사용자 프로필 정보(nullable)
         */
        fun onSuccess(credential: AuthCredential, profile: AuthProviderProfile?)
        fun onError(exception: GamebaseException)
        // The Intent passed here may be null.
        fun onCancel(intent: Intent?)
    }

    interface LogoutCallback {
        fun onSuccess()
        /**
         * Unlike LoginCallback, logout and unlink errors may carry a null exception, so handlers
         * must check for null before use.
         */
        fun onError(exception: GamebaseException?)
        fun onCancel()
    }

    interface UnlinkCallback {
        fun onSuccess()
        fun onError(exception: GamebaseException?)
        fun onCancel()
    }

    /**
     * Provider names are lowercase string keys; GPGS_V2 is a name separate from GOOGLE.
     */
    companion object {
        //Provider Name
        const val GUEST = "guest"
        const val HANGAME = "hangame"
        const val STEAM = "steam"
        const val KAKAOGAME = "kakaogame"
        const val FACEBOOK = "facebook"
        const val LINE = "line"
        const val GOOGLE = "google"
        const val GPGS_V2 = "gpgs_v2"
        const val TWITTER = "twitter"
        const val APPLEID = "appleid"
        const val NAVER = "naver"
        const val WEIBO = "weibo"
    }
}
