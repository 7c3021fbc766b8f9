/*
 * Binds a regular news article card; a tap opens the article in AppWebActivity and reports an
 * article-opened event. bind always resets the click listener and bottom margin. It skips the rest
 * when the view's tag already holds the same article with the same publish time. Otherwise it
 * stores the item in the tag and fills in the kicker, title and cover photo.
 */
package no.peldero.core.feed.items

import android.text.TextUtils
import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat

import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import kotlinx.android.synthetic.main.feed_item_regular.view.*

import no.peldero.core.R
import no.peldero.core.nyheter.helpers.ImageSpanHelper
import no.peldero.core.nyheter.helpers.picasso.PicassoProvider
import no.peldero.core.nyheter.pojo.NewsItem
import no.peldero.core.nyheter.ui.AppWebActivity
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

class RegularItem(
        private val news: NewsItem,
        private val analyticsTrackerManager: AnalyticsTrackerManager
) : FeedCard(R.layout.feed_item_regular) {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.setOnClickListener(View.OnClickListener { view ->

            AppWebActivity.open(view.context, news)
            sendExternalClickGAEvent(news)
        })

        // The tag holds the NewsItem last drawn into this view; a fresh view or another tag type
        // casts to null and leads to a full bind.
        val boundItem = viewHolder.itemView.tag as? NewsItem

        // The margin is set before the skip check, so it is applied even when the content is not
        // redrawn.
        if (news.isLastInGroup) {
            val managedMargin = (8 * viewHolder.itemView.context.resources.displayMetrics.density).toInt()
            setBottomMargin(managedMargin, viewHolder.itemView)
        } else {
            setBottomMargin(0, viewHolder.itemView)
        }

        // Skip rebinding when the view already shows this same item
        if (boundItem?.equalsUuid(news) == true
                && boundItem.publishedAt?.time == news.publishedAt?.time) {
            return
        }

        viewHolder.itemView.tag = news

        viewHolder.itemView.tvKicker.text = news.kicker
        viewHolder.itemView.tvKicker.setVisibility(if (TextUtils.isEmpty(news.kicker)) View.GONE else View.VISIBLE)

        // When there is neither a kicker nor a description, the title takes three lines instead of
        // two.
        val isTitleMultiline = TextUtils.isEmpty(news.kicker) && TextUtils.isEmpty(news.description)

        viewHolder.itemView.tvTitle.setLines(if (isTitleMultiline) 3 else 2)
        val title = news.title
        if (title != null) {
            val plusIcon = ContextCompat.getDrawable(viewHolder.itemView.context, R.drawable.ic_plus)
            // Premium items get the plus icon placed before the title; if the drawable fails to
            // load, the plain title is shown.
            if (plusIcon != null && news.isPremium) {
                viewHolder.itemView.tvTitle.text = ImageSpanHelper.leadImage2(viewHolder.itemView.context, plusIcon, 16, 5, decodeHtmlTitle(title))
            } else {
                viewHolder.itemView.tvTitle.text = decodeHtmlTitle(title)
            }
        }

        // Clearing first stops a recycled view from showing the previous article's image while the
        // new one loads.
        viewHolder.itemView.ivCoverPhoto.setImageDrawable(null)
        if (news.image != null) {
            PicassoProvider(viewHolder.itemView.context)
                    .instance
                    .load(news.image)
                    .centerCrop()
                    .resize(
                            (90 * viewHolder.itemView.context.resources.displayMetrics.density).toInt() * 4 / 3,
                            (90 * viewHolder.itemView.context.resources.displayMetrics.density).toInt()
                    )
                    .onlyScaleDown()
                    .into(viewHolder.itemView.ivCoverPhoto)
            viewHolder.itemView.ivCoverPhoto.visibility = View.VISIBLE
            viewHolder.itemView.tvTitle.gravity = Gravity.TOP
        } else {
            viewHolder.itemView.ivCoverPhoto.setImageBitmap(null)
            viewHolder.itemView.ivCoverPhoto.visibility = View.GONE
            viewHolder.itemView.tvTitle.gravity = Gravity.CENTER_VERTICAL
        }
    }

    private fun sendExternalClickGAEvent(item: NewsItem) {
        // The event is sent only when the content type, title and link are all non-empty.
        if (!item.contentType.isNullOrEmpty()) {
            if (!item.title.isNullOrEmpty()) {
                if (!item.link.isNullOrEmpty()) {
                    analyticsTrackerManager.trackArticleOpened(item.contentType!!, item.title!!, item.link!!)
                }
            }
        }
    }
}
