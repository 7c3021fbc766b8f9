/*
 * Binds one news item into a feed card: a title (with a leading plus icon for premium items),
 * kicker, description, date, cover image and an optional label bubble, then sets the bottom
 * margin. The view's tag holds the last bound NewsItem, and bind compares against it to skip a
 * full rebind. A click opens the item in AppWebActivity and logs an article-opened event.
 * plusDrawable is loaded when the holder is created, or lazily in bind when the holder came from
 * another card.
 */
package no.peldero.core.feed.items

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import kotlinx.android.synthetic.main.feed_item_internal_news.view.*

import no.peldero.core.DateTimeUtils
import no.peldero.core.R
import no.peldero.core.nyheter.core.FeedItemView
import no.peldero.core.nyheter.helpers.ImageSpanHelper
import no.peldero.core.nyheter.helpers.picasso.PicassoProvider
import no.peldero.core.nyheter.pojo.FeedItem
import no.peldero.core.nyheter.pojo.NewsItem
import no.peldero.core.nyheter.ui.AppWebActivity
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

/**
 * Card for one news item; a bind can be cut short to a divider update when the view already shows
 * the same item with the same publish time.
 */
class InternalCard(
    private val news: NewsItem,
    private val analyticsTrackerManager: AnalyticsTrackerManager
) : FeedCard(R.layout.feed_item_internal_news) {

    /**
     * Icon placed before premium titles; it stays null if the resource cannot be loaded.
     */
    private var plusDrawable: Drawable? = null

    override fun createViewHolder(itemView: View): GroupieViewHolder {
        // Loaded here, or in bind for a holder made by another card; if it is null, premium titles
        // fall back to plain text.
        plusDrawable = ContextCompat.getDrawable(itemView.context, R.drawable.ic_plus)
        return super.createViewHolder(itemView)
    }

    /**
     * Returns without tracking if content type, title or link is null or empty, so the tracker
     * only ever receives non-empty strings.
     */
    private fun sendExternalClickGAEvent(item: NewsItem) {
        // Copying the properties into locals lets the null checks below smart-cast them to String
        // for the tracker call.
        val contentType = item.contentType
        val title = item.title
        val link = item.link

        if (contentType.isNullOrEmpty() || title.isNullOrEmpty() || link.isNullOrEmpty())
            return

        analyticsTrackerManager.trackArticleOpened(contentType, title, link)
    }

    /**
     * A full bind resets every view it touches, because the view may be recycled from a different
     * item.
     */
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val itemView = viewHolder.itemView

        val tag = itemView.tag
        // Two null publish dates also compare equal, so the same undated item takes this early
        // return too.
        if (tag is NewsItem &&
            tag.equalsUuid(news) &&
            tag.publishedAt?.time == news.publishedAt?.time
        ) {
            // The same item was bound again
            updateDivider(news, itemView)
            return
        }

        // The tag must be stored, since the early-return check reads it on the next bind of this
        // view.
        itemView.tag = news
        plusDrawable = plusDrawable ?: ContextCompat.getDrawable(itemView.context, R.drawable.ic_plus)

        // clear image bitmap
        itemView.ivCoverPhoto.setImageDrawable(null)

        // The listener captures this card's news. It is replaced on every full bind, so a recycled
        // view opens the item now shown.
        itemView.setOnClickListener {
            it.context.let { context ->
                AppWebActivity.open(context, news)
                sendExternalClickGAEvent(news)
            }
        }

        // A null title leaves the old text in place, but the visibility check below hides tvTitle
        // in that case.
        news.title?.let { title ->
            if (plusDrawable != null && news.isPremium) {
                // Prefixes the HTML-decoded title with the plus icon through ImageSpanHelper.
                itemView.tvTitle.text = ImageSpanHelper.leadImage2(
                    itemView.context,
                    plusDrawable!!,
                    20,
                    8,
                    decodeHtmlTitle(title)
                )
            } else {
                itemView.tvTitle.text = decodeHtmlTitle(title)
            }
        }
        itemView.tvKicker.text = news.kicker


        itemView.tvKicker.visibility = if (TextUtils.isEmpty(news.kicker)) View.GONE else View.VISIBLE
        itemView.tvTitle.visibility = if (TextUtils.isEmpty(news.title)) View.GONE else View.VISIBLE

        // Featured items never show a description, whatever it contains.
        if (news.view == FeedItemView.FEATURED) {
            itemView.tvDescr.visibility = View.GONE
        } else {
            itemView.tvDescr.text = news.description
            itemView.tvDescr.visibility =
                if (news.description?.isBlank() == true)
                    View.GONE
                else
                    View.VISIBLE
        }

        val date = news.publishedAt
        val dateString = DateTimeUtils.dateToText(itemView.context, date)
        // When dateToText yields an empty string, both the date text and its clock icon are
        // hidden.
        val dateGone = TextUtils.isEmpty(dateString)
        itemView.tvDate.text = dateString

        itemView.tvDate.visibility = if (dateGone) View.GONE else View.VISIBLE
        itemView.clock.visibility = if (dateGone) View.GONE else View.VISIBLE

        // The cover is requested at full display width and 16:9 height. For example, width 1080
        // gives 1080 * 9 / 16 = 607 (integer division). onlyScaleDown keeps smaller source images
        // from being enlarged.
        val width = displayWidth(itemView)
        if (news.image != null) {
            val picasso =
                PicassoProvider(itemView.context)
            picasso.instance
                .load(news.image)
                .centerCrop()
                .resize(width, width * 9 / 16)
                .onlyScaleDown()
                .into(itemView.ivCoverPhoto)
            itemView.ivCoverPhoto.visibility = View.VISIBLE
        } else {
            // Clears any image left by a previously bound item before hiding the view.
            itemView.ivCoverPhoto.setImageBitmap(null)
            itemView.ivCoverPhoto.visibility = View.GONE
        }

        if (news.label != null) {
            val context = itemView.context

            itemView.tvBubble.text = news.label?.title
            itemView.tvBubble.visibility = View.VISIBLE

            // Color.parseColor throws on an unparseable string. Any exception here skips the rest
            // of the label styling, including the icon load, while the title and visibility
            // already set are kept.
            try {
                news.label?.template?.fgColor?.let {
                    itemView.tvBubble.setTextColor(Color.parseColor(it))
                }
                // SRC_ATOP tints the bubble's existing background shape with the template colour,
                // keeping the shape's outline.
                news.label?.template?.bgColor?.let {
                    itemView.tvBubble.background
                        .colorFilter =
                        PorterDuffColorFilter(
                            Color.parseColor(it),
                            PorterDuff.Mode.SRC_ATOP
                        )
                }
                // 11 dp converted to pixels; for example, density 3.0 gives 33 px square.
                val iconSize = (11 * context.resources.displayMetrics.density).toInt()

                PicassoProvider(itemView.context)
                    .instance
                    .load(news.label?.template?.icon)
                    .resize(iconSize, iconSize)
                    .into(object : Target {
                        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                            val drawable = BitmapDrawable(itemView.context.resources, bitmap)
                            itemView.tvBubble.setCompoundDrawablesWithIntrinsicBounds(
                                drawable,
                                null,
                                null,
                                null
                            )
                            // Adds 8 dp of spacing between the loaded icon and the label text.
                            itemView.tvBubble.compoundDrawablePadding =
                                (8 * itemView.context.resources.displayMetrics.density).toInt()
                        }

                        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                        }

                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                        }

                    })
            } catch (ignored: Exception) {
            }
        } else {
            itemView.tvBubble.visibility = View.GONE
            // Removes any icon left from a previous item's label, so a recycled view shows none.
            itemView.tvBubble.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }

        updateDivider(news, itemView)
    }

    /**
     * Items inside a group, other than the last one, get no bottom margin so they sit flush. All
     * other items get 8 dp. Reassigning layoutParams makes the view apply the change.
     */
    private fun updateDivider(feedItem: FeedItem, itemView: View) {
        // The cast throws ClassCastException if the parent does not supply MarginLayoutParams.
        val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
        if (feedItem.isInGroup && !feedItem.isLastInGroup) {
            layoutParams.bottomMargin = 0
        } else {
            layoutParams.bottomMargin = (8 * itemView.context.resources.displayMetrics.density).toInt()
        }

        itemView.layoutParams = layoutParams
    }
}
