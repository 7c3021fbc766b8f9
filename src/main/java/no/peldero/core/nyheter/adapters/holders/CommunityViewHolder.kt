/*
 * Renders a community post in the feed and opens it in CommunityActivity when tapped. bindHolder
 * stores the item, then shows or hides the cover photo, loads the association's icon with a glyph
 * fallback and fills the title, body, host, date and source texts. The click listener is
 * registered once at construction and reads the stored item, so each rebind of a recycled holder
 * retargets the tap without adding listeners.
 */
package no.peldero.core.nyheter.adapters.holders

import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import coil.load
import java.net.URL
import kotlinx.android.synthetic.main.feed_item_community.view.*
import no.peldero.core.DateTimeUtils
import no.peldero.core.R
import no.peldero.core.nyheter.helpers.picasso.PicassoProvider
import no.peldero.core.nyheter.pojo.CommunityItem
import no.peldero.core.nyheter.pojo.FeedItem
import no.peldero.core.nyheter.pojo.Trackable
import no.peldero.core.nyheter.ui.community.CommunityActivity
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

internal class CommunityViewHolder constructor(parent: ViewGroup,
                                               val analyticsTrackerManager: AnalyticsTrackerManager) : FeedItemHolder(inflate(parent, R.layout.feed_item_community)) {

    /**
     * Set on every bind; a tap before the first bind would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var item: CommunityItem

    init {
        itemView.setOnClickListener { handleCommunityUrl(item) }
    }

    private fun handleCommunityUrl(communityItem: CommunityItem) {
        // Posts with an empty or null url do nothing on tap: no tracking event and no navigation.
        if (!TextUtils.isEmpty(communityItem.url)) {
            analyticsTrackerManager!!.trackArticleOpened(communityItem.contentType, communityItem.title, communityItem.url)
            val intent = Intent(itemView.context, CommunityActivity::class.java)
            // Brings an already running CommunityActivity to the front of the task instead of
            // stacking a duplicate.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.putExtra("TRACKABLE", Trackable.getInstance(communityItem.url))
            // When there is no association, both association extras are put as null.
            intent.putExtra("ASSOCIATION_ITEM_ID", communityItem.association?.id)
            intent.putExtra("ASSOCIATION_ITEM_NAME", communityItem.association?.name)
            itemView.context.startActivity(intent)
        }
    }

    override fun bindHolder(feedItem: FeedItem?, feedName: String?) {
        item = feedItem as CommunityItem

        val displayWidth = this.displayWidth

        if (item.coverImage != null) {
            itemView.ivCoverPhoto.visibility = View.VISIBLE

            // 16:9 cover image scaled to the display width
            PicassoProvider(itemView.context)
                    .instance
                    .load(item.coverImage?.retinaThumbSrc)
                    .centerCrop()
                    .resize(displayWidth, displayWidth * 9 / 16)
                    .onlyScaleDown()
                    .into(itemView.ivCoverPhoto)
        } else {
            itemView.ivCoverPhoto.visibility = View.GONE
        }

        if (item.association?.imageThumb != null) {
            itemView.ivSourceIcon.apply {
                load(item.association?.imageThumb) {
                    bitmapConfig(Bitmap.Config.ARGB_8888)
                    placeholder(R.drawable.ic_glyph_rss)
                    error(R.drawable.ic_glyph_rss)
                }
            }
        } else {
            // Without an association thumbnail the RSS glyph is set directly, so a recycled row
            // never keeps a previous post's icon.
            itemView.ivSourceIcon.setImageResource(R.drawable.ic_glyph_rss)
        }

        itemView.tvTitle.text = item.title
        itemView.tvDescr.text = item.body

        // Only the host of the link is shown; blank when the link can't be parsed
        itemView.tvHost.text = try {
            val url = URL(item.url)
            url.host
        } catch (t: Throwable) {
            ""
        }
        itemView.tvDate.text = DateTimeUtils.dateToText(itemView.context, item.publishedAt)
        itemView.tvSourceName.text = item.source?.name

        updateDivider(feedItem)
    }
}
