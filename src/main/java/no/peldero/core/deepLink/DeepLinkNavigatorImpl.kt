/*
 * Starts the activity a deep link points at: the city pulse dashboard by link name, a web page for
 * a URL, or the feed screen with a Feed built from the link.
 */
package no.peldero.core.deepLink

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

import no.peldero.core.citypulse.ui.CityPulseDashboardActivity
import no.peldero.core.nyheter.pojo.Feed
import no.peldero.core.nyheter.skeletonlib.helpers.ServiceUrlsHelper
import no.peldero.core.nyheter.ui.AppWebActivity
import no.peldero.core.nyheter.ui.feed.FeedActivity

class DeepLinkNavigatorImpl : DeepLinkNavigator {

    override fun navigateToCityPulse(context: Context, deepLink: DeepLink) {
        CityPulseDashboardActivity.open(context, deepLink.name)
    }

    override fun navigateToWebView(context: Context, url: String?) {
        try {
            // A URL that ServiceUrlsHelper handles stops here, and if no activity can handle it,
            // navigation is dropped silently.
            if (ServiceUrlsHelper.handleServiceUrl(context, url)) {
                return
            }
        } catch (e: ActivityNotFoundException) {
            return
        }

        // A null or empty URL that was not handled opens nothing.
        if (!url.isNullOrEmpty()) {
            AppWebActivity.openOutsideActivity(context, url)
        }
    }

    override fun navigateToFeed(context: Context, deepLink: DeepLink, isNewTask: Boolean) {
        val intent = Intent(context, FeedActivity::class.java)
        // Callers with a non-Activity context need isNewTask true, because Android requires
        // NEW_TASK there.
        intent.addFlags(if (isNewTask) {
            Intent.FLAG_ACTIVITY_NEW_TASK
        } else {
            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        })
        intent.putExtra("FEED_OBJ", Feed(deepLink.name, deepLink.url, deepLink.isDefault))
        context.startActivity(intent)
    }
}
