/*
 * Binds a separator row that shows the news item's title and stores the item in the view's tag, as
 * RegularItem also does.
 */
package no.peldero.core.feed.items

import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import kotlinx.android.synthetic.main.social_separator_item.view.*

import no.peldero.core.R
import no.peldero.core.nyheter.pojo.NewsItem

class SocialSeparatorItem(
        private val news: NewsItem
) : FeedCard(R.layout.social_separator_item) {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.tvTitle.text = news.title
        viewHolder.itemView.tag = news
    }
}
