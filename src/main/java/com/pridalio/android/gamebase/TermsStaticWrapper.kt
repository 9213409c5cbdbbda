/*
 * Static entry points that forward terms queries, terms display and terms updates to
 * GamebaseTermsHelper, always handing it the core singleton's terms object. Each of the three
 * calls follows the same order: check the core's initialization flag, cache a non-null activity on
 * the core, then delegate. Results and errors reach the caller only through the callback it
 * passes. On the uninitialized path a null callback leaves the warning log as the only trace. The
 * update-required flag skips the initialization check and reads the helper directly.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration
import org.json.JSONException
import app.gamebase.terms.GamebaseTermsHelper

/**
 * 게임베이스 서비스 이용약관을 담당하는 클래스
 */
class TermsStaticWrapper {

    companion object {

        /**
         * 게임베이스 서비스 이용약관 버전 정보 조회
         *
         * 초기화 전이면 Logger.w() 를 찍고 callback 으로 에러를 전달합니다.
         *
         * @param callback  결과 처리를 수신하기 위한 콜백 리스너
         */
        @GamebaseCore.NeedActivityCacheError
        @GamebaseCore.NotInitializedError
        @JvmStatic
        fun queryTerms(activity: Activity?, callback: GamebaseDataCallback<GamebaseQueryTermsResult>?) {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w("GamebaseCoreTermsStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first.")
                callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreTermsStaticWrapper", GamebaseError.NOT_INITIALIZED, "Gamebase is not initialized. Please initialize Gamebase first."))
                return
            }
            // A null activity only skips the cache update; the query still runs with whatever
            // activity the core already holds.
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // The activity is not passed here, so the helper can see it only through the core's
            // cached copy.
            GamebaseTermsHelper.queryTerms(GamebaseCore.getInstance().terms, callback)
        }

        /**
         * 게임베이스 서비스 이용약관 표시
         *
         * 초기화 전이면 Logger.w() 를 찍고 callback 으로 에러를 전달합니다.
         *
         * @param configuration 팝업의 설정값
         * @param callback      결과 처리를 수신하기 위한 콜백 리스너
         */
        @GamebaseCore.NeedActivityCacheError
        @GamebaseCore.NotInitializedError
        @JvmStatic
        fun showTerms(activity: Activity?, configuration: GamebaseTermsConfiguration?, callback: GamebaseDataCallback<GamebaseDataContainer?>?) {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w("GamebaseCoreTermsStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first.")
                callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreTermsStaticWrapper", GamebaseError.NOT_INITIALIZED, "Gamebase is not initialized. Please initialize Gamebase first."))
                return
            }
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            // Unlike query and update, showTerms also passes the activity itself, which may be
            // null even when the core has one cached.
            GamebaseTermsHelper.showTerms(GamebaseCore.getInstance().terms, activity, configuration, callback)
        }

        /**
         * 게임베이스 서비스 이용약관 갱신
         *
         * 초기화 전이면 Logger.w() 를 찍고 callback 으로 에러를 전달합니다.
         *
         * @param callback      결과 처리를 수신하기 위한 콜백 리스너
         */
        @GamebaseCore.NeedActivityCacheError
        @GamebaseCore.NotInitializedError
        @JvmStatic
        @Throws(JSONException::class)
        fun updateTerms(activity: Activity?, configuration: GamebaseUpdateTermsConfiguration?, callback: GamebaseCallback?) {
            // The JSONException declaration forces Java callers to catch or declare it; the Kotlin
            // body itself neither throws nor catches it.
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w("GamebaseCoreTermsStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first.")
                callback?.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreTermsStaticWrapper", GamebaseError.NOT_INITIALIZED, "Gamebase is not initialized. Please initialize Gamebase first."))
                return
            }
            if (activity != null) {
                GamebaseCore.getInstance().setActivity(activity)
            }
            GamebaseTermsHelper.updateTerms(GamebaseCore.getInstance().terms, configuration, callback)
        }

        /**
         * The getter runs on every access and re-reads the core's terms object each time, with no
         * initialization check. From Java it appears as the static method isTermsUpdateRequired().
         */
        @JvmStatic
        val isTermsUpdateRequired: Boolean
            get() = GamebaseTermsHelper.isUpdatePending(GamebaseCore.getInstance().terms)
    }
}
