/*
 * Binds a NewsItem into a card that shows a title, a cover image and an optional main tag, and it
 * adjusts the title margins. The itemView tag holds the last item bound. The title and image are
 * rebuilt only when the uuid or the publish time differs from that item. The tag label and the
 * title margins are recomputed on every bind. A click anywhere on the card goes to the listener
 * passed in.
 */
package no.peldero.core.nyheter.adapters.holders

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import coil.load
import java.util.Locale
import no.peldero.core.R
import no.peldero.core.nyheter.helpers.ImageSpanHelper
import no.peldero.core.nyheter.pojo.FeedItem
import no.peldero.core.nyheter.pojo.NewsItem

class CardViewHolder(parent: ViewGroup,
                     onClickListener: View.OnClickListener?
) : FeedItemHolder(parent.inflate(R.layout.card_group_item)) {

    private val mPlusDrawable: Drawable?

    init {
        itemView.setOnClickListener(onClickListener)
        // Loaded once per holder. If it is null, premium titles are shown without the leading
        // image.
        mPlusDrawable = ContextCompat.getDrawable(itemView.context, R.drawable.ic_plus)
    }

    override fun bindHolder(feedItem: FeedItem?, feedName: String?) {
        val newsItem = feedItem as NewsItem

        // A tag that is not a NewsItem counts as no cached item, and this forces a full rebind.
        val cachedItem = itemView.tag as? NewsItem
        if (cachedItem == null || !cachedItem.equalsUuid(newsItem) ||
                cachedItem.publishedAt?.time != newsItem.publishedAt?.time) {
            itemView.tag = newsItem
            // A null title leaves the title view with its previous text.
            newsItem.title?.let { title ->
                if (mPlusDrawable != null && newsItem.isPremium) {
                    itemView.findViewById<TextView>(R.id.tvTitle).text =
                        ImageSpanHelper.leadImage2(
                            itemView.context,
                            mPlusDrawable,
                            16,
                            3,
                            decodeHtmlTitle(title)
                        )
                } else {
                    itemView.findViewById<TextView>(R.id.tvTitle).text = decodeHtmlTitle(title)
                }
            }

            // Clearing the image first stops the previous item's picture from showing while the
            // new one loads.
            itemView.findViewById<ImageView>(R.id.ivCoverPhoto).setImageDrawable(null)

            //Image
            newsItem.image?.let { image ->
                itemView.findViewById<ImageView>(R.id.ivCoverPhoto).load(image) {
                    bitmapConfig(Bitmap.Config.ARGB_8888)
                }
                itemView.findViewById<ImageView>(R.id.ivCoverPhoto).visibility = View.VISIBLE
            } ?: run {
                itemView.findViewById<ImageView>(R.id.ivCoverPhoto).setImageBitmap(null)
                itemView.findViewById<ImageView>(R.id.ivCoverPhoto).visibility = View.GONE
            }
        }

        //align title to layout if tag is missing
        val layoutMargin16dp = (16 * itemView.context.resources.displayMetrics.density).toInt()
        // These convert dp to pixels. For example, density 3.0 gives 48 and 24 px.
        val layoutMargin8dp = (8 * itemView.context.resources.displayMetrics.density).toInt()
        var bottomTitleMargin = layoutMargin8dp

        // The first category is used, uppercased in the default locale. Only when there is none
        // does the first tag apply, and it keeps its case. Empty lists give null through
        // firstOrNull.
        val tagName = newsItem.categories?.firstOrNull()?.run {
            uppercase(Locale.getDefault())
        }
            ?: newsItem.tags?.firstOrNull()

        // This is true for both null and an empty string. An empty first category does not fall
        // back to the tags, because the elvis operator only checks for null, so the tag label is
        // hidden.
        if (!TextUtils.isEmpty(tagName)) {
            itemView.findViewById<TextView>(R.id.tvMainTag).visibility =
                View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvMainTag).text =
                tagName
            bottomTitleMargin = layoutMargin8dp
        } else {
            itemView.findViewById<TextView>(R.id.tvMainTag).visibility =
                View.GONE
            itemView.findViewById<TextView>(R.id.tvMainTag).text = null
            // Without a tag label, the title gets 16 dp of bottom margin instead of 8 dp.
            bottomTitleMargin = layoutMargin16dp
        }

        // The cast requires the title to sit in a RelativeLayout, otherwise it throws
        // ClassCastException.
        var params =
            itemView.findViewById<TextView>(R.id.tvTitle).layoutParams as RelativeLayout.LayoutParams
        params.setMargins(
            layoutMargin16dp,
            0,
            layoutMargin16dp,
            bottomTitleMargin
        )
        itemView.findViewById<TextView>(R.id.tvTitle).layoutParams = params
    }
}
