/*
 * Binds one group of news items into a card. The card has an optional header panel and, for the
 * "horizontal" arrangement, a horizontally scrolling list. The header takes one of three looks,
 * chosen by showHeader, title and link. Each bind builds a fresh layout manager and NewsAdapter,
 * keeps the adapter in mAdapter and feeds it the group's items. The adapter's click listener opens
 * tapped items in AppWebActivity. When the group has a link, a ReadMore entry is appended to the
 * group's own item list before it is handed to the adapter.
 */
package no.peldero.core.feed.items

import android.os.Build
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import kotlinx.android.synthetic.main.feed_item_group.view.*
import no.peldero.core.R
import no.peldero.core.localOffers.DealsItemsProvider
import no.peldero.core.nyheter.adapters.BaseNewsAdapter
import no.peldero.core.nyheter.adapters.NewsAdapter
import no.peldero.core.nyheter.adapters.holders.GroupHelper
import no.peldero.core.nyheter.pojo.Feed
import no.peldero.core.nyheter.pojo.FeedItem
import no.peldero.core.nyheter.pojo.GroupNewsItem
import no.peldero.core.nyheter.pojo.NewsItem
import no.peldero.core.nyheter.pojo.ReadMore
import no.peldero.core.nyheter.ui.AppWebActivity
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager
import okhttp3.OkHttpClient

class GroupCard(
    private val newsItem: GroupNewsItem,
    private val analyticsTrackerManager: AnalyticsTrackerManager,
    private val dealsItemsProvider: DealsItemsProvider,
    private val httpClient: OkHttpClient
) : FeedCard(R.layout.feed_item_group) {

    // <Items>
    private var mAdapter: BaseNewsAdapter<*>? = null
    // </Items>

    // <Listeners>
    private val mOnClickListener = View.OnClickListener { view ->
        val item = view.tag as? NewsItem
        // Views whose tag is not a NewsItem, or that have no tag, are ignored.
        item?.let {
            AppWebActivity.open(view.context, item)
        }
    }
    // </Listeners>

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val manager = LinearLayoutManager(viewHolder.itemView.context)

        with(viewHolder.itemView) {
            manager.orientation = LinearLayoutManager.HORIZONTAL
            manager.isItemPrefetchEnabled = true
            // Prefetching two items lets the nested horizontal list prepare its first cards while
            // the outer list scrolls toward it.
            manager.initialPrefetchItemCount = 2

            mAdapter = NewsAdapter(mOnClickListener, analyticsTrackerManager, dealsItemsProvider, httpClient)
            // With no item animator, swapping data via switchData redraws without change
            // animations.
            rvHorizontalList.itemAnimator = null
            rvHorizontalList.layoutManager = manager
            rvHorizontalList.adapter = mAdapter
            topPanel.setTag(R.id.TAG_KEY_ARRANGEMENT, newsItem.arrangement)
            when {
                // The branch order matters: a hidden or blank-title header wins even when a link
                // exists, and only then is the link checked.
                !newsItem.isShowHeader || newsItem.title.isNullOrBlank() -> {
                    topPanelGroup.visibility = View.GONE
                    vArrow.visibility = View.GONE
                    topPanel.setOnClickListener(null)
                    topPanel.setTag(R.id.TAG_KEY_ITEM, null)
                }

                // With a link, the header becomes clickable. It shows the arrow, brand colour and
                // ripple foreground, and carries a Feed built from title and link.
                !newsItem.link.isNullOrBlank() -> {
                    topPanelGroup.visibility = View.VISIBLE
                    vArrow.visibility = View.VISIBLE
                    topPanel.tag = newsItem
                    topPanel.setOnClickListener { GroupHelper.onClick(newsItem, context, analyticsTrackerManager) }
                    tvTitle.text = newsItem.title
                    tvTitle.setTextColor(ContextCompat.getColor(context, R.color.brandingPrimary))
                    topPanel.setTag(R.id.TAG_KEY_ITEM, Feed(newsItem.title, newsItem.link, false))
                    setForegroundToView(topPanel)
                }
                else -> {
                    topPanelGroup.visibility = View.VISIBLE
                    vArrow.visibility = View.GONE
                    // View.setForeground exists only from API 23 (M). Clearing it removes a ripple
                    // left by an earlier bind of this recycled view.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        topPanel.foreground = null
                    }
                    topPanel.setOnClickListener(null)
                    tvTitle.text = newsItem.title
                    tvTitle.setTextColor(ContextCompat.getColor(context, R.color.masterBlack54))
                    topPanel.setTag(R.id.TAG_KEY_ITEM, null)
                }
            }

            tag = newsItem
            // Any arrangement other than the exact string "horizontal" takes the else branch.
            if (newsItem.arrangement == "horizontal") {
                flHorizontalList.visibility = View.VISIBLE
                divider.visibility = View.VISIBLE

                /** Add read more items to groups */
                if (!TextUtils.isEmpty(newsItem.link)) {
                    // Items that are null skip the ReadMore step.
                    newsItem.items?.let {
                        val readMore = ReadMore(newsItem)
                        // The contains check keeps repeated binds from appending more ReadMore
                        // entries. It relies on ReadMore's equality, since each bind creates a new
                        // instance.
                        if (!it.contains(readMore))
                            it.add(readMore)
                    }
                }

                // The adapter receives the same list object, including any ReadMore just added.
                mAdapter?.switchData(newsItem.items as MutableList<FeedItem>)
                // At density 3.0 the bottom margin is 8 × 3 = 24 px.
                setBottomMargin((8 * context.resources.displayMetrics.density).toInt(), this)
            } else {
                flHorizontalList.visibility = View.GONE
                divider.visibility = View.GONE
                // Non-horizontal groups still get a new adapter, but it is never given data.
                setBottomMargin(0, this)
            }
        }
    }

    /**
     * Resolves the theme's selectableItemBackground attribute to a drawable for the touch ripple,
     * on API 23 and up only. getResourceId falls back to 0 when the attribute is absent. The
     * TypedArray is recycled after its single value is read.
     */
    private fun setForegroundToView(v: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val attrs = intArrayOf(R.attr.selectableItemBackground)
            val array = v.context.obtainStyledAttributes(attrs)
            val resourceId = array.getResourceId(0, 0)
            v.foreground = v.context.getDrawable(resourceId)
            array.recycle()
        }
    }
}
