/*
 * Binds a news item to the internal-news card: a title with an optional leading plus icon for
 * premium items, kicker, description, publish date, a cover photo and a coloured label bubble with
 * a remote icon. The click listener and the plus drawable are set up once per holder and reused on
 * every bind. bindHolder stores the bound item in itemView.tag and compares against it on the next
 * bind, so a repeat of the same item skips the full rebind. updateDivider runs at the end of both
 * paths.
 */
package no.peldero.core.nyheter.adapters.holders

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import kotlinx.android.synthetic.main.feed_item_internal_news.view.*

import no.peldero.core.DateTimeUtils
import no.peldero.core.R
import no.peldero.core.nyheter.core.FeedItemView
import no.peldero.core.nyheter.helpers.ImageSpanHelper
import no.peldero.core.nyheter.helpers.picasso.PicassoProvider
import no.peldero.core.nyheter.pojo.FeedItem
import no.peldero.core.nyheter.pojo.NewsItem

class InternalViewHolder(
        parent: ViewGroup,
        onClickListener: View.OnClickListener?) : FeedItemHolder(inflate(parent, R.layout.feed_item_internal_news)) {

    /**
     * When null, premium titles are shown without the icon, because of the check in bindHolder.
     */
    private val mPlusDrawable: Drawable?

    init {
        itemView.setOnClickListener(onClickListener)
        mPlusDrawable = ContextCompat.getDrawable(itemView.context, R.drawable.ic_plus)
    }

    override fun bindHolder(feedItem: FeedItem?, feedName: String?) {
        // The cast throws for a null item or one that is not a NewsItem, so only news items may be
        // routed to this holder.
        val newsItem = feedItem as NewsItem
        val holderTag = itemView.tag as? NewsItem
        // The same uuid and the same publish time mean the views already show this item, so only
        // the divider is refreshed. Two null publish dates also count as equal here.
        if (holderTag != null && holderTag.equalsUuid(newsItem) && holderTag.publishedAt?.time == newsItem.publishedAt?.time) {
            updateDivider(feedItem)
            return
        }

        itemView.tag = newsItem
        // Cleared before the asynchronous load so that a recycled card does not keep the previous
        // item's photo while the new one loads.
        itemView.ivCoverPhoto.setImageDrawable(null)
        val title = newsItem.title
        if (title != null) {
            if (mPlusDrawable != null && newsItem.isPremium) {
                // leadImage2 is passed the numbers 20 and 8 here. RegularViewHolder passes 16 and
                // 5 for its own title.
                itemView.tvTitle.text = ImageSpanHelper.leadImage2(itemView.context, mPlusDrawable, 20, 8, decodeHtmlTitle(title))
            } else {
                itemView.tvTitle.text = decodeHtmlTitle(title)
            }
        }
        itemView.tvKicker.text = newsItem.kicker
        itemView.tvKicker.visibility = if (TextUtils.isEmpty(newsItem.kicker)) View.GONE else View.VISIBLE

        // A null title leaves the old text in tvTitle because the block above skips it, but
        // TextUtils.isEmpty treats null as empty, so the view is hidden anyway.
        itemView.tvTitle.visibility = if (TextUtils.isEmpty(newsItem.title)) View.GONE else View.VISIBLE

        // Featured items never show the description, even when one is present.
        if (newsItem.view === FeedItemView.FEATURED) {
            itemView.tvDescr.visibility = View.GONE
        } else {
            itemView.tvDescr.text = newsItem.description
            itemView.tvDescr.visibility = if (newsItem.description?.isBlank() == true) View.GONE else View.VISIBLE
        }

        val dateStr = DateTimeUtils.dateToText(itemView.context, newsItem.publishedAt)
        // One visibility value drives both the date text and the clock icon, so the icon never
        // appears without a date.
        val textVisibility = if (TextUtils.isEmpty(dateStr)) View.GONE else View.VISIBLE
        itemView.tvDate.text = dateStr
        itemView.tvDate.visibility = textVisibility
        itemView.clock.visibility = textVisibility

        val displayWidth = this.displayWidth
        if (newsItem.image != null) {
            // The requested size is 16:9 at the base class's displayWidth, using integer math. For
            // 1080 px the height is 1080 * 9 / 16 = 607. centerCrop trims the overflow, and
            // onlyScaleDown keeps smaller source images at their own size instead of enlarging
            // them.
            PicassoProvider(itemView.context).instance.load(newsItem.image)
                    .centerCrop()
                    .resize(displayWidth, displayWidth * 9 / 16)
                    .onlyScaleDown()
                    .into(itemView.ivCoverPhoto)
            itemView.ivCoverPhoto.visibility = View.VISIBLE
        } else {
            itemView.ivCoverPhoto.setImageBitmap(null)
            itemView.ivCoverPhoto.visibility = View.GONE
        }


        if (newsItem.label != null) {
            itemView.tvBubble.text = newsItem.label?.title
            itemView.tvBubble.visibility = View.VISIBLE

            // Color.parseColor throws on a string it cannot read. The catch only logs it, and
            // every later step in this block is skipped for this bind, including the background
            // tint and the icon load.
            try {
                newsItem.label?.template?.fgColor?.let {
                    itemView.tvBubble.setTextColor(Color.parseColor(it))
                }
                newsItem.label?.template?.bgColor?.let {
                    // SRC_ATOP recolours the existing background drawable while keeping its shape.
                    itemView.tvBubble.background.setColorFilter(PorterDuffColorFilter(Color.parseColor(it), PorterDuff.Mode.SRC_ATOP))
                }

                // This is 11 dp converted to pixels and truncated: at density 2.75 it gives a 30
                // px square.
                val dpSize = (11 * itemView.context.resources.displayMetrics.density).toInt()
                PicassoProvider(itemView.context)
                        .instance
                        .load(newsItem.label?.template?.icon)
                        .resize(dpSize, dpSize)
                        .into(object : Target {
                            // This runs only on success. It places the icon left of the label text
                            // with 8 dp of padding. The placeholder and failure callbacks leave
                            // the bubble as it was.
                            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                                val icon = BitmapDrawable(itemView.context.resources, bitmap)
                                itemView.tvBubble.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
                                itemView.tvBubble.compoundDrawablePadding = (8 * itemView.context.resources.displayMetrics.density).toInt()
                            }

                            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                            }

                            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                            }

                        })
            } catch (e: Exception) {
                Log.e(TAG, "error", e)
            }
        } else {
            // Clearing the left drawable stops a recycled card from keeping the icon of a
            // previously bound label.
            itemView.tvBubble.visibility = View.GONE
            itemView.tvBubble.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }

        updateDivider(feedItem)
    }

    companion object {
        private val TAG = "InternalViewHolder"
    }
}
