/*
 * Binds only the title of a news item into the social separator row and stores the item in
 * itemView.tag. Unlike the regular and internal holders, it has no early return and rebinds every
 * time.
 */
package no.peldero.core.nyheter.adapters.holders

import android.view.ViewGroup

import kotlinx.android.synthetic.main.social_separator_item.view.*

import no.peldero.core.R
import no.peldero.core.nyheter.pojo.FeedItem
import no.peldero.core.nyheter.pojo.NewsItem

class SocialSeparatorViewHolder(parent: ViewGroup) :
        FeedItemHolder(inflate(parent, R.layout.social_separator_item)) {

    override fun bindHolder(feedItem: FeedItem?, feedName: String?) {
        // Throws for a null item or one that is not a NewsItem.
        val newsItem = feedItem as NewsItem

        itemView.tvTitle.text = newsItem.title
        itemView.tag = newsItem
    }
}
