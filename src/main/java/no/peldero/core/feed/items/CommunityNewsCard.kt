/*
 * Shows a community item as a feed card with cover image, source icon, title, body, host, date and
 * source name. Tapping the card logs an article-open event and starts CommunityActivity with the
 * item's trackable and association data. Only items with a URL react to taps. The cover image is
 * shown only when it loads and hidden when loading fails, and the divider is updated last through
 * FeedCard.
 */
package no.peldero.core.feed.items

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import coil.load
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import java.net.URL
import no.peldero.core.DateTimeUtils
import no.peldero.core.R
import no.peldero.core.nyheter.pojo.CommunityItem
import no.peldero.core.nyheter.pojo.Trackable
import no.peldero.core.nyheter.ui.community.CommunityActivity
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

class CommunityNewsCard(
        private val community: CommunityItem,
        private val analyticsTrackerManager: AnalyticsTrackerManager
) : FeedCard(R.layout.feed_item_community) {

    private fun handleCommunityUrl(communityItem: CommunityItem, view: View) {
        // An empty URL makes the tap do nothing: no analytics event is sent and no activity is
        // started.
        if (communityItem.url.isNotEmpty()) {
            analyticsTrackerManager.trackArticleOpened(
                    type = communityItem.contentType,
                    title = communityItem.title,
                    url = communityItem.url
            )

            val intent = Intent(view.context, CommunityActivity::class.java)
                    .apply {
                        // REORDER_TO_FRONT brings an existing CommunityActivity instance to the
                        // front instead of stacking a new one on top.
                        addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        putExtra("TRACKABLE", Trackable.getInstance(communityItem.url))
                        // When the item has no association, both association extras are put as
                        // null.
                        putExtra("ASSOCIATION_ITEM_ID", communityItem.association?.id)
                        putExtra("ASSOCIATION_ITEM_NAME", communityItem.association?.name)
                    }

            view.context.startActivity(intent)
        }
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        with(viewHolder.itemView) {
            setOnClickListener { handleCommunityUrl(community, it) }

            findViewById<ImageView>(R.id.ivCoverPhoto).load(community.coverImageCropped) {
                listener(
                        onStart = {},
                        onCancel = {},
                        onSuccess = { _, _ ->
                            findViewById<ImageView>(R.id.ivCoverPhoto).isVisible = true
                        },
                        onError = { _, _ ->
                            findViewById<ImageView>(R.id.ivCoverPhoto).isVisible = false
                        }
                )
            }

            findViewById<ImageView>(R.id.ivSourceIcon).load(community.association?.imageThumb) {
                placeholder(R.drawable.ic_glyph_rss)
                // The RSS glyph is shown while loading and again if loading fails, so the source
                // icon is never left blank.
                error(R.drawable.ic_glyph_rss)
                bitmapConfig(Bitmap.Config.ARGB_8888)
            }

            findViewById<TextView>(R.id.tvTitle).text = community.title
            findViewById<TextView>(R.id.tvDescr).text = community.body
            findViewById<TextView>(R.id.tvHost).text = try {
                // The host name comes from parsing the item URL. An empty or malformed URL makes
                // the constructor throw, and the catch then leaves the host empty rather than
                // failing the bind.
                URL(community.url).host
            } catch (throwable: Throwable) {
                ""
            }
            findViewById<TextView>(R.id.tvDate).text = DateTimeUtils.dateToText(context, community.publishedAt)
            findViewById<TextView>(R.id.tvSourceName).text = community.source?.name ?: ""

            // This runs after all the fields are filled, so the divider reflects this item on
            // every bind.
            updateDivider(community)
        }
    }

}
