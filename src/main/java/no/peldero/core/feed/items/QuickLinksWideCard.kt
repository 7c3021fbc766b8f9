/*
 * Binds a single full-width quick-link card: it sets a fixed bottom margin, wires a click handler,
 * shows the link's name and loads its icon as a circle crop with Coil. A tap follows the same
 * rules as a node in QuickLinksRowGroup. A valid deep link is routed by its type and tracked as a
 * DeepLink click plus a section visit. Otherwise a valid URL opens in AppWebActivity and is
 * tracked as a Url click.
 */
package no.peldero.core.feed.items

import android.graphics.Bitmap
import android.view.ViewGroup

import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation

import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import kotlinx.android.synthetic.main.feed_item_quick_link_wide.view.*

import no.peldero.core.R
import no.peldero.core.deepLink.DeepLinkNavigator
import no.peldero.core.nyheter.core.MenuItemType
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.pojo.QuickLinkItem
import no.peldero.core.nyheter.ui.AppWebActivity
import no.peldero.core.onboarding.secondary.GroupieItem
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

class QuickLinksWideCard(
    val item: QuickLinkItem,
    private val deepLinkNavigator: DeepLinkNavigator,
    val analyticsTrackerManager: AnalyticsTrackerManager
) : GroupieItem(R.layout.feed_item_quick_link_wide) {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val lp = viewHolder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        // The gap is always 32dp, e.g. 88 px at density 2.75, twice the 16dp placed after the last
        // quick-link row.
        lp.bottomMargin = (32 * viewHolder.itemView.context.resources.displayMetrics.density).toInt()
        viewHolder.itemView.layoutParams = lp
        // The listener is set on every bind, which replaces any listener a recycled view kept from
        // an earlier item.
        viewHolder.itemView.setOnClickListener { view ->
            if (item.deepLinkIsValid) {
                val deepLink = item.deepLink!!

                // Types other than the three listed do no navigation, yet both tracking calls
                // below still run.
                when (deepLink.type) {
                    MenuItemType.FEED -> deepLinkNavigator.navigateToFeed(view.context, deepLink, false)
                    MenuItemType.URL -> deepLinkNavigator.navigateToWebView(view.context, deepLink.url)
                    MenuItemType.CITY_PULSE -> deepLinkNavigator.navigateToCityPulse(view.context, deepLink)
                    else -> {}
                }

                analyticsTrackerManager.trackQuickLinkClicked(item.name ?: "", item.header, AnalyticsConstants.QuickLinkType.DeepLink)
                analyticsTrackerManager.trackSectionVisited(deepLink.name)
            } else if (item.urlIsValid) {
                AppWebActivity.open(view.context, item.url!!)
                analyticsTrackerManager.trackQuickLinkClicked(item.name ?: "", item.header, AnalyticsConstants.QuickLinkType.Url)
            }
        }

        viewHolder.itemView.title.text = item.name

        Coil.imageLoader(viewHolder.itemView.icon.context)
                .enqueue(
                        ImageRequest.Builder(viewHolder.itemView.icon.context)
                                .data(item.imageUrl)
                                .target(viewHolder.itemView.icon)
                                .transformations(CircleCropTransformation())
                                .bitmapConfig(Bitmap.Config.ARGB_8888)
                                .build()
                )
    }

}
