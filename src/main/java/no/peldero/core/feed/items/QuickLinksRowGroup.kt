/*
 * Builds one row of the quick-links grid from a QuickLinkGridRow that holds a first link and an
 * optional second one. bind clears the row container and sets the bottom margin. It then adds a
 * view for each link made by composeNode, or a weighted empty view when the second link is absent.
 * composeNode fills a QuickLinkNodeView with the link's name, loads its icon through Coil as a
 * circle crop, and attaches a click handler that navigates and reports analytics.
 */
package no.peldero.core.feed.items

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation

import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import kotlinx.android.synthetic.main.feed_item_quick_links_row.view.*

import no.peldero.core.R
import no.peldero.core.deepLink.DeepLinkNavigator
import no.peldero.core.nyheter.core.MenuItemType
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.pojo.QuickLinkGridRow
import no.peldero.core.nyheter.pojo.QuickLinkItem
import no.peldero.core.nyheter.ui.AppWebActivity
import no.peldero.core.onboarding.secondary.GroupieItem
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

class QuickLinksRowGroup(
    private val items: QuickLinkGridRow,
    private val deepLinkNavigator: DeepLinkNavigator,
    val analyticsTrackerManager: AnalyticsTrackerManager
) : GroupieItem(R.layout.feed_item_quick_links_row) {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        // A recycled view still holds the nodes of its earlier binding, so they are removed first;
        // without this, nodes would pile up on each bind.
        viewHolder.itemView.row.removeAllViews()

        val lp = viewHolder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        // Only the last row of a group gets a 16dp gap below it, e.g. 44 px at density 2.75. Other
        // rows get 0, which also clears a margin left on a recycled view.
        lp.bottomMargin = if (items.isLastInGroup) {
            (16 * viewHolder.itemView.context.resources.displayMetrics.density).toInt()
        } else {
            0
        }
        // Reassigning the params makes the view lay itself out again with the changed margin.
        viewHolder.itemView.layoutParams = lp

        val firstView = composeNode(items.first, viewHolder.itemView)
        viewHolder.itemView.row.addView(firstView)

        val secondView = items.second?.let { node ->
            composeNode(node, viewHolder.itemView).also { view ->
                viewHolder.itemView.row.addView(view)
            }
        }

        // Empty placeholder in place of a missing second node, weighted like a node so the first
        // keeps half the row
        if (secondView == null) {
            viewHolder.itemView.row.addView(View(viewHolder.itemView.context),
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        }
    }

    private fun composeNode(item: QuickLinkItem, itemView: View): View {
        val node = QuickLinkNodeView(itemView.context)
        node.findViewById<TextView>(R.id.title).text = item.name

        val icon = node.findViewById<ImageView>(R.id.icon)
        val imageUrl = item.imageUrl

        // The request is enqueued, so the icon fills in asynchronously after bind returns.
        Coil.imageLoader(icon.context)
                .enqueue(
                        ImageRequest.Builder(icon.context)
                                .data(imageUrl)
                                .target(icon)
                                .transformations(CircleCropTransformation())
                                .bitmapConfig(Bitmap.Config.ARGB_8888)
                                .build()
                )

        // A valid deep link wins over a plain URL, and when neither is valid the tap does nothing.
        // Deep link types other than FEED, URL and CITY_PULSE navigate nowhere but still send both
        // tracking events.
        node.setOnClickListener { view ->
            if (item.deepLinkIsValid) {
                val deepLink = item.deepLink!!

                when (deepLink.type) {
                    MenuItemType.FEED -> deepLinkNavigator.navigateToFeed(view.context, deepLink, false)
                    MenuItemType.URL -> deepLinkNavigator.navigateToWebView(view.context, deepLink.url)
                    MenuItemType.CITY_PULSE ->  deepLinkNavigator.navigateToCityPulse(view.context, deepLink)
                    else -> {}
                }

                // A missing name is sent as an empty string.
                analyticsTrackerManager.trackQuickLinkClicked(item.name ?: "", item.header, AnalyticsConstants.QuickLinkType.DeepLink)
                analyticsTrackerManager.trackSectionVisited(deepLink.name)
            } else if (item.urlIsValid) {
                AppWebActivity.open(view.context, item.url!!)
                analyticsTrackerManager.trackQuickLinkClicked(item.name ?: "", item.header, AnalyticsConstants.QuickLinkType.Url)
            }
        }

        return node
    }

}
