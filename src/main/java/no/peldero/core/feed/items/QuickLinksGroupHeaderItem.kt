/*
 * Binds the header above a group of quick links by showing the group's title and hiding the arrow
 * view.
 */
package no.peldero.core.feed.items

import androidx.core.view.isInvisible

import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import kotlinx.android.synthetic.main.feed_item_group_header.view.*

import no.peldero.core.R
import no.peldero.core.nyheter.pojo.GroupNewsItem
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

class QuickLinksGroupHeaderItem(
    private val group: GroupNewsItem,
    private val analyticsTrackerManager: AnalyticsTrackerManager
) : FeedCard(R.layout.feed_item_group_header) {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        // isInvisible hides the arrow but keeps its layout space, unlike GONE.
        viewHolder.itemView.vArrow.isInvisible = true
        viewHolder.itemView.tvTitle.text = group.title
    }

}
