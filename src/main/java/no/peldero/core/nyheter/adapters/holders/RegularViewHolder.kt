/*
 * Binds a news item to the regular feed row: a kicker, a title whose line count and gravity depend
 * on the other fields, an optional plus icon for premium items, and a 4:3 thumbnail. The bottom
 * margin is set on every bind. The remaining views are skipped when itemView.tag already holds the
 * same item with the same publish time. The click listener and the plus drawable are set up once
 * per holder.
 */
package no.peldero.core.nyheter.adapters.holders

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.feed_item_regular.view.*

import no.peldero.core.R
import no.peldero.core.nyheter.helpers.ImageSpanHelper
import no.peldero.core.nyheter.helpers.picasso.PicassoProvider
import no.peldero.core.nyheter.pojo.FeedItem
import no.peldero.core.nyheter.pojo.NewsItem

class RegularViewHolder(
        parent: ViewGroup,
        onClickListener: View.OnClickListener?) : FeedItemHolder(inflate(parent, R.layout.feed_item_regular)) {

    private val mPlusDrawable: Drawable?

    init {
        itemView.setOnClickListener(onClickListener)
        mPlusDrawable = ContextCompat.getDrawable(itemView.context, R.drawable.ic_plus)
    }

    /**
     * Assumes the parent supplies MarginLayoutParams; any other kind makes the cast throw.
     */
    private fun setBottomMargin(margin: Int) {
        val params = itemView.layoutParams
        (params as ViewGroup.MarginLayoutParams).bottomMargin = margin
    }

    override fun bindHolder(feedItem: FeedItem?, feedName: String?) {
        val newsItem = feedItem as NewsItem

        val holderTag = itemView.tag as? NewsItem

        // This runs before the early return because the margin depends on the last-in-group flag,
        // not on the uuid and time compared below. At density 3 the 8 dp margin is 24 px.
        if (newsItem.isLastInGroup) {
            setBottomMargin((8 * itemView.context.resources.displayMetrics.density).toInt())
        } else {
            setBottomMargin(0)
        }

        if (holderTag != null && holderTag.equalsUuid(newsItem)) {
            if (holderTag.publishedAt?.time == newsItem.publishedAt?.time) {
                return
            }
        }

        itemView.tag = newsItem
        itemView.tvKicker.text = newsItem.kicker
        itemView.tvKicker.visibility = if (TextUtils.isEmpty(newsItem.kicker)) View.GONE else View.VISIBLE

        // The title gets three lines when both kicker and description are empty, and two
        // otherwise. The description is not set on any view here; it only affects this count.
        itemView.tvTitle.setLines(if (TextUtils.isEmpty(newsItem.kicker) && TextUtils.isEmpty(newsItem.description)) {
            3
        } else {
            2
        })

        val title = newsItem.title
        if (title != null) {
            if (mPlusDrawable != null && newsItem.isPremium) {
                itemView.tvTitle.text = ImageSpanHelper.leadImage2(itemView.context, mPlusDrawable, 16, 5, decodeHtmlTitle(title))
            } else {
                itemView.tvTitle.text = decodeHtmlTitle(title)
            }
        }
        itemView.ivCoverPhoto.setImageDrawable(null)
        if (newsItem.image != null) {
            // The thumbnail is 90 dp tall, and its width is 4/3 of the height after truncating to
            // pixels. At density 3 that is 270 px tall and 360 px wide.
            PicassoProvider(itemView.context).instance
                .load(newsItem.image)
                .centerCrop()
                .resize((90 * itemView.context.resources.displayMetrics.density).toInt() * 4 / 3,
                        (90 * itemView.context.resources.displayMetrics.density).toInt())
                .onlyScaleDown()
                .into(itemView.ivCoverPhoto)
            itemView.ivCoverPhoto.visibility = View.VISIBLE
            // The title is top-aligned next to a thumbnail and vertically centred when the row has
            // none.
            itemView.tvTitle.gravity = Gravity.TOP
        } else {
            itemView.ivCoverPhoto.setImageBitmap(null)
            itemView.ivCoverPhoto.visibility = View.GONE
            itemView.tvTitle.gravity = Gravity.CENTER_VERTICAL
        }
    }
}
