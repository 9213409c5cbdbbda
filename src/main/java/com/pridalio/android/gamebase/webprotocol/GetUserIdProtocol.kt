package com.pridalio.android.gamebase.webprotocol

import android.app.Activity
import android.os.Parcel
import android.webkit.WebView
import com.pridalio.android.gamebase.Gamebase
import org.json.JSONObject
import com.pridalio.android.gamebase.base.log.Logger

/**
 * gamebase://getuserid?callback=NAME : hands the logged-in user id to the page by calling the
 * page's JavaScript function NAME with it (an empty string when nobody is logged in).
 */
class GetUserIdProtocol : WebProtocols {
    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, scheme: String?): Boolean {
        Logger.d(TAG, "shouldHandleCustomScheme($scheme)")
        val function = queryParameterOf(scheme, "callback")
        if (view == null || function.isNullOrEmpty() || !Regex("[A-Za-z_\$][\\w\$]*(\\.[A-Za-z_\$][\\w\$]*)*").matches(function)) {
            return true
        }
        val userId = Gamebase.getUserID() ?: ""
        view.post { view.evaluateJavascript("$function(" + JSONObject.quote(userId) + ")", null) }
        return true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // No state: CREATOR rebuilds it with the no-argument constructor.
    }

    override fun describeContents(): Int = 0

    companion object {
        private const val TAG = "GetUserIdProtocol"

        @JvmField
        val CREATOR = StatelessCreator({ GetUserIdProtocol() }, { size -> arrayOfNulls<GetUserIdProtocol>(size) })
    }
}
