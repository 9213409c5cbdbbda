package webview

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient

/**
 * Helpers for answering a web page's file chooser.
 */
object ChooserUtils {

    /**
     * The MIME types the page accepts (the accept attribute); empty entries are dropped, so an
     * input without accept gives an empty list. A file extension (".png") is kept as given.
     */
    @JvmStatic
    fun acceptedTypes(params: WebChromeClient.FileChooserParams?): List<String> {
        val types = params?.acceptTypes ?: return emptyList()
        return types.flatMap { it.split(",") }
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
    }

    /**
     * The files the picker returned: every item of a multiple selection, or the single data URI;
     * null when there is none.
     */
    @JvmStatic
    fun resolveUris(clipData: ClipData?, resultCode: Int, intent: Intent?): Array<Uri>? {
        if (clipData != null && clipData.itemCount > 0) {
            val uris = (0 until clipData.itemCount).mapNotNull { clipData.getItemAt(it).uri }
            if (uris.isNotEmpty()) return uris.toTypedArray()
        }
        return WebChromeClient.FileChooserParams.parseResult(resultCode, intent)
            ?: intent?.data?.let { arrayOf(it) }
    }
}
