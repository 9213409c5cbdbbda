/*
 * Turns a throwable and its cause chain into nested JSON objects, using GamebaseException.toJson
 * wherever it applies.
 */
package com.pridalio.android.gamebase.resource

import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONException
import org.json.JSONObject

/**
 * Throwable 을 메시지와 코드 등에 기반해 json으로 변환한다
 */
@Throws(JSONException::class)
fun throwableToJson(e: Throwable?): JSONObject {
    if (e == null) {
        return JSONObject()
    }
    return if (e is GamebaseException) {
        e.toJson()
    } else {
        JSONObject().apply {
            put("domain", e::class.java.toString())
            // Other throwables get code -1, with their class name as domain.
            put("code", -1)
            put("message", e.message)
            e.cause?.let {
                // Skips a cause that is the same object, so that self-reference does not recurse
                // forever.
                if (it !== e) {
                    put("error", throwableToJson(it))
                }
            }
        }
    }
}

@Throws(JSONException::class)
fun throwableToJsonString(e: Throwable?) : String {
    return throwableToJson(e).toString()
}
