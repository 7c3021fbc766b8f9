/*
 * Opens this app's own store listing for a review. It tries a market: link first and falls back to
 * the web listing for the same package id.
 */
package no.peldero.core

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object AppReviewHelper {
    private const val APP_PATH = "market://details?id="
    private const val WEB_PATH = "http://play.google.com/store/apps/details?id="

    fun openAppPageForReview(context: Context) {
        val uri = Uri.parse("$APP_PATH${context.packageName}")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // The flags keep the store page out of the back stack and open it as its own document
        // task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            // If no app can handle the market: scheme, ActivityNotFoundException switches to the
            // plain web URL.
            context.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse
                    ("$WEB_PATH${context.packageName}")))
        }
    }
}
