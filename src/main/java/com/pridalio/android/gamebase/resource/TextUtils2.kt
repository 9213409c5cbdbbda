/*
 * Null-tolerant string helpers, exposed to Java as static methods through JvmStatic companion
 * functions.
 */
package com.pridalio.android.gamebase.resource

import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException
import java.util.Locale

class TextUtils2 {
    companion object {
        // 텍스트의 처음을 대문자로 만든다.
        @JvmStatic
        fun capitalizeFirst(text: String?) : String
                = if (text == null) ""
                else if(text.isNotEmpty() && text[0].isLowerCase()) {
                    // Only a lowercase first character changes: "abc" gives "Abc", while "", "Abc"
                    // and "1abc" come back as they are.
                    text.substring(0, 1).uppercase(Locale.ROOT) + text.substring(1)
                } else {
                    text
                }

        @JvmStatic
        fun stackTraceToString(e: Throwable?) : String {
            if (e == null) {
                return ""
            }
            var check : Throwable? = e
            // Walks the whole cause chain, so an UnknownHostException wrapped at any depth
            // suppresses the whole trace.
            while(check != null) {
                if(check is UnknownHostException) {
                    // 원인 중에 UnknownHostException 이 있으면 빈 문자열을 반환한다.
                    return ""
                }
                check = check.cause
            }
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            // Prints the trace, including causes, into the in-memory writer; the flush makes sure
            // buffered text is in sw before it is read.
            e.printStackTrace(pw)
            pw.flush()
            return sw.toString()
        }

        /**
         * A null list gives null, not "[]"; elements are joined with ", ".
         */
        @JvmStatic
        fun join(list: List<*>?) : String?
                = list?.joinToString(prefix = "[", postfix = "]")

        @JvmStatic
        fun isNullOrBlank(text: String?): Boolean {
            return text == null || text.isBlank()
        }

        @JvmStatic
        fun isNullOrEmpty(text: String?): Boolean {
            return text == null || text.isEmpty()
        }
    }
}
