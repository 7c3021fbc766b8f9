package no.peldero.core.nyheter.skeletonlib.helpers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Service links are those a web page cannot show itself: tel:, mailto:, sms:, market:, intent:
 * and any other app scheme.
 */
object ServiceUrlsHelper {

    private val WEB_SCHEMES = setOf("http", "https", "about", "javascript", "data", "file", "blob")

    /**
     * Starts the app for a service link and returns true. Web links, links without a scheme and
     * null return false. Throws ActivityNotFoundException when no app takes the link.
     */
    @JvmStatic
    @Throws(ActivityNotFoundException::class)
    fun handleServiceUrl(context: Context, url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        val uri = Uri.parse(url.trim())
        val scheme = uri.scheme?.lowercase() ?: return false
        if (scheme in WEB_SCHEMES) return false

        val intent = when (scheme) {
            "tel" -> Intent(Intent.ACTION_DIAL, uri)
            "mailto", "sms", "smsto" -> Intent(Intent.ACTION_SENDTO, uri)
            "intent" -> Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            else -> Intent(Intent.ACTION_VIEW, uri)
        }
        // A context that is not an activity (such as the application) can only start a new task.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        return true
    }
}
