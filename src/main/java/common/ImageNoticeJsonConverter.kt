package common

import org.json.JSONArray

/**
 * JSON helpers for stored image notice data.
 */
object ImageNoticeJsonConverter {
    /**
     * Reads every element of [array] as a number; an element that is not a number throws
     * org.json.JSONException.
     */
    @JvmStatic
    fun parseLongList(array: JSONArray): List<Long> {
        val list = ArrayList<Long>(array.length())
        for (i in 0 until array.length()) {
            list.add(array.getLong(i))
        }
        return list
    }
}
