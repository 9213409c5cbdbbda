/*
 * Converts an HTML string to styled text. Null or empty input is returned unchanged, and API 24
 * and up use the legacy-mode call.
 */
package app.text;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

public abstract class HtmlParser {
    public static CharSequence parseHtml(final String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        }

        return Html.fromHtml(str);
    }
}
