/*
 * A card that opens a news group. bindHolder keeps the group taken from the ReadMore item, and the
 * click listener set once in init passes it to GroupHelper.onClick.
 */
package no.peldero.core.nyheter.adapters.holders

import android.view.ViewGroup

import no.peldero.core.R
import no.peldero.core.nyheter.pojo.FeedItem
import no.peldero.core.nyheter.pojo.GroupNewsItem
import no.peldero.core.nyheter.pojo.ReadMore
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

class ReadMoreViewHolder(parent: ViewGroup, analyticsTrackerManager: AnalyticsTrackerManager) : FeedItemHolder(inflate(parent, R.layout.card_read_more)) {
    var item: GroupNewsItem? = null

    init {
        // A tap before the first bind finds item null and does nothing.
        itemView.setOnClickListener { item?.let { GroupHelper.onClick(it, itemView.context, analyticsTrackerManager) } }
    }

    override fun bindHolder(feedItem: FeedItem?, feedName: String?) {
        // Throws if the item is not a ReadMore.
        item = (feedItem as ReadMore).groupItem
    }
}
