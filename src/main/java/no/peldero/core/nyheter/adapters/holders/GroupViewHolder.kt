/*
 * Binds a group item: an optional header panel and, for the horizontal arrangement, a nested
 * horizontal RecyclerView backed by its own NewsAdapter. The layout manager and adapter are
 * created once per holder, and each bind only switches the data. When the group has a link, the
 * header gets an arrow, the branding colour, a ripple and a click that goes through GroupHelper.
 * The bind also stores the item and related values as view tags.
 */
package no.peldero.core.nyheter.adapters.holders

import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.feed_item_group.view.*
import no.peldero.core.R
import no.peldero.core.localOffers.DealsItemsProvider
import no.peldero.core.nyheter.adapters.BaseNewsAdapter
import no.peldero.core.nyheter.adapters.NewsAdapter
import no.peldero.core.nyheter.pojo.Feed
import no.peldero.core.nyheter.pojo.FeedItem
import no.peldero.core.nyheter.pojo.GroupNewsItem
import no.peldero.core.nyheter.pojo.ReadMore
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager
import okhttp3.OkHttpClient

class GroupViewHolder(
    parent: ViewGroup,
    val analyticsTrackerManager: AnalyticsTrackerManager,
    mOnClickListener: View.OnClickListener?,
    private val dealsItemsProvider: DealsItemsProvider,
    private val httpClient: OkHttpClient
) : FeedItemHolder(parent.inflate(R.layout.feed_item_group)) {

    /**
     * Prefetching two items lets the nested list prepare its first children while the outer list
     * scrolls toward it.
     */
    private val mLayoutManager = LinearLayoutManager(itemView.context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
            isItemPrefetchEnabled = true
            initialPrefetchItemCount = 2
    }
    private var mAdapter: BaseNewsAdapter<*>? = null

    init {
        mAdapter = NewsAdapter(mOnClickListener, analyticsTrackerManager, dealsItemsProvider, httpClient)
        itemView.apply {
            // With no item animator, switching data on a rebind replaces the rows without change
            // animations.
            rvHorizontalList.itemAnimator = null
            rvHorizontalList.layoutManager = mLayoutManager
            rvHorizontalList.adapter = mAdapter
        }
    }

    override fun bindHolder(feedItem: FeedItem?, feedName: String?) {

        // The cast throws when the item is null or is not a GroupNewsItem.
        val item = feedItem as GroupNewsItem

        with(itemView) {

            topPanel.setTag(R.id.TAG_KEY_ARRANGEMENT, item.arrangement)

            val title = item.title

            // Each branch sets or clears the click listener and the TAG_KEY_ITEM tag, so a
            // recycled holder keeps nothing from the item it showed before.
            if (item.isShowHeader && title != null && !title.isBlank()) {
                topPanelGroup.visibility = View.VISIBLE

                val link = item.link
                if (link != null && !link.isBlank()) {
                    vArrow.visibility = View.VISIBLE
                    topPanel.setTag(item)
                    topPanel.setOnClickListener {
                        GroupHelper.onClick(item, itemView.context, analyticsTrackerManager)
                    }
                    tvTitle.text = item.title
                    tvTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.brandingPrimary))
                    topPanel.setTag(R.id.TAG_KEY_ITEM, Feed(item.title, item.link, false))
                    setForegroundToView(topPanel)
                } else {
                    vArrow.visibility = View.GONE
                    // View.foreground exists only from API 23. Below that, setForegroundToView
                    // never set a foreground, so there is nothing to clear.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        topPanel.foreground = null
                    }
                    topPanel.setOnClickListener(null)
                    tvTitle.text = item.title
                    tvTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.masterBlack54))
                    topPanel.setTag(R.id.TAG_KEY_ITEM, null)
                }
            } else {
                topPanelGroup.visibility = View.GONE
                vArrow.visibility = View.GONE
                topPanel.setOnClickListener(null)
                topPanel.setTag(R.id.TAG_KEY_ITEM, null)
            }
            itemView.setTag(item)
            // Only the exact string "horizontal" shows the nested list. Any other or null
            // arrangement hides the list and divider and removes the bottom margin.
            if (item.arrangement == "horizontal") {
                flHorizontalList.visibility = View.VISIBLE
                divider.visibility = View.VISIBLE
                // A ReadMore entry is appended to the group's own item list, so binding changes
                // the model. The contains check stops repeated binds from adding a second equal
                // entry. When items is null, nothing is appended.
                if (!TextUtils.isEmpty(item.link)) {
                    item.items?.let { items ->
                        ReadMore(item).also {
                            if (!items.contains(it)) {
                                items.add(it)
                            }
                        }
                    }
                }
                mAdapter?.switchData(item.items)
                // 8dp, for example 24 px at density 3.0.
                setBottomMargin((8 * itemView.context.resources.displayMetrics.density).toInt())
            } else {
                flHorizontalList.visibility = View.GONE
                divider.visibility = View.GONE
                setBottomMargin(0)
            }
        }
    }

    // Applies the theme's selectable background as foreground ripple
    private fun setForegroundToView(v: View) {
        // No ripple is applied on devices below API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val attrs = intArrayOf(R.attr.selectableItemBackground)
            val array = v.context.obtainStyledAttributes(attrs)
            val resourceId = array.getResourceId(0, 0)
            v.foreground = v.context.getDrawable(resourceId)
            // The TypedArray is recycled only after the drawable has been read from it.
            array.recycle()
        }
    }

    /**
     * Changes the existing layout params in place, unlike updateDivider, which assigns them back
     * to the view.
     */
    private fun setBottomMargin(margin: Int) {
        (itemView.layoutParams as ViewGroup.MarginLayoutParams)
            .bottomMargin = margin
    }
}
