package no.peldero.core.nyheter.skeletonlib.ui.fragments

import java.net.URLEncoder
import java.util.Locale

object DocUrlHelper {

    const val GDOCS_PREF = "https://docs.google.com/gview?embedded=true&url="

    private val extensions: List<String>

    init {
        extensions = listOf(".docx", ".xlsx", ".pptx", ".doc", ".xls", ".ppt", ".pdf")
    }

    @JvmStatic
    fun shouldOpenDoc(url: String?): Boolean {
        if (url == null) {
            return false
        } else if (url.startsWith(GDOCS_PREF)) {
            return false
        }
        for (ext in extensions) {
            // A fixed locale keeps extension matching independent of the device language.
            if (url.toLowerCase(Locale.US).endsWith(ext)) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun getDocUrl(url: String?): String? {
        // Example: "x/report.PDF" becomes GDOCS_PREF + "x%2Freport.PDF" (encoded, so its own query
        // stays in the url parameter); null and other URLs are returned unchanged.
        return if (shouldOpenDoc(url)) {
            GDOCS_PREF + URLEncoder.encode(url, "UTF-8")
        } else {
            url
        }
    }

}
