/*
 * Turns each item into an integer view type in two steps, then turns that integer into a holder.
 * getItemViewType checks the item's view first and calls viewTypeOf, which checks the type, only
 * when the view is null. Any combination without a case ends as EMPTY. onCreateViewHolder builds
 * one holder per integer, passing onClickListener to the news rows and the tracker manager to the
 * rest, and onBindViewHolder hands the item at the same position to that holder's bindHolder.
 */
package no.peldero.core.nyheter.adapters

import android.view.View
import android.view.ViewGroup
import no.peldero.core.R
import no.peldero.core.localOffers.DealsItemsProvider
import no.peldero.core.nyheter.adapters.holders.AppNexusBannerViewHolder
import no.peldero.core.nyheter.adapters.holders.CardViewHolder
import no.peldero.core.nyheter.adapters.holders.CityPulseWidgetRowViewHolder
import no.peldero.core.nyheter.adapters.holders.CityPulseWidgetViewHolder
import no.peldero.core.nyheter.adapters.holders.CityPulseWidgetWideViewHolder
import no.peldero.core.nyheter.adapters.holders.CommunityViewHolder
import no.peldero.core.nyheter.adapters.holders.EmptyHolder
import no.peldero.core.nyheter.adapters.holders.ExternalViewHolder
import no.peldero.core.nyheter.adapters.holders.FeedItemHolder
import no.peldero.core.nyheter.adapters.holders.FooterViewHolder
import no.peldero.core.nyheter.adapters.holders.GroupViewHolder
import no.peldero.core.nyheter.adapters.holders.InternalViewHolder
import no.peldero.core.nyheter.adapters.holders.ReadMoreViewHolder
import no.peldero.core.nyheter.adapters.holders.RegularViewHolder
import no.peldero.core.nyheter.adapters.holders.SocialSeparatorViewHolder
import no.peldero.core.nyheter.adapters.holders.inflate
import no.peldero.core.nyheter.core.FeedItemType
import no.peldero.core.nyheter.core.FeedItemView
import no.peldero.core.nyheter.pojo.AdsItem
import no.peldero.core.nyheter.pojo.FeedItem
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager
import okhttp3.OkHttpClient

/**
 * The list inside a group: one holder per item, chosen like the feed chooses its cards (the view
 * first, the type when there is no view). Items with no holder here show as an empty row.
 * onClickListener goes to the news rows, whose tag is their NewsItem.
 */
class NewsAdapter(
    private val onClickListener: View.OnClickListener?,
    private val analyticsTrackerManager: AnalyticsTrackerManager,
    private val dealsItemsProvider: DealsItemsProvider,
    private val httpClient: OkHttpClient
) : BaseNewsAdapter<FeedItemHolder>() {

    /**
     * Reads items as set by switchData; a non-null view outside these four gives EMPTY without
     * consulting the type.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item.view) {
            FeedItemView.REGULAR -> REGULAR
            FeedItemView.CARD -> CARD
            FeedItemView.FEATURED -> FEATURED
            FeedItemView.READ_MORE -> READ_MORE
            // Only a null view defers to the type: view null with type FOOTER gives 9, which
            // onCreateViewHolder turns into a FooterViewHolder.
            null -> viewTypeOf(item)
            else -> EMPTY
        }
    }

    /**
     * An item of type ADS must be an AdsItem, or the cast throws ClassCastException; types with no
     * case here give EMPTY.
     */
    private fun viewTypeOf(item: FeedItem): Int = when (item.type) {
        FeedItemType.EXTERNAL -> EXTERNAL
        FeedItemType.COMMUNITY -> COMMUNITY
        FeedItemType.GROUP -> GROUP
        FeedItemType.SOCIAL_SEPARATOR -> SOCIAL_SEPARATOR
        FeedItemType.FOOTER -> FOOTER
        // Only App Nexus ads have a holder here.
        FeedItemType.ADS -> if ((item as AdsItem).provider == "app_nexus") APP_NEXUS_BANNER else EMPTY
        FeedItemType.CITY_PULSE -> CITY_PULSE_WIDGET
        FeedItemType.CITY_PULSE_WIDGET_ROW -> CITY_PULSE_WIDGET_ROW
        // ALERTS uses the wide widget holder rather than one of its own.
        FeedItemType.ALERTS -> CITY_PULSE_WIDGET_ALERT
        else -> EMPTY
    }

    /**
     * The integers come from getItemViewType, so the else branch serves EMPTY and inflates the
     * empty card layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedItemHolder =
        when (viewType) {
            // Only these three and GROUP receive onClickListener, so only their rows react to it.
            REGULAR -> RegularViewHolder(parent, onClickListener)
            CARD -> CardViewHolder(parent, onClickListener)
            FEATURED -> InternalViewHolder(parent, onClickListener)
            READ_MORE -> ReadMoreViewHolder(parent, analyticsTrackerManager)
            EXTERNAL -> ExternalViewHolder(parent, analyticsTrackerManager)
            COMMUNITY -> CommunityViewHolder(parent, analyticsTrackerManager)
            // Group rows also get the deals provider and HTTP client, which no other holder here
            // takes.
            GROUP -> GroupViewHolder(
                parent,
                analyticsTrackerManager,
                onClickListener,
                dealsItemsProvider,
                httpClient
            )
            SOCIAL_SEPARATOR -> SocialSeparatorViewHolder(parent)
            FOOTER -> FooterViewHolder(parent)
            APP_NEXUS_BANNER -> AppNexusBannerViewHolder(parent, analyticsTrackerManager)
            CITY_PULSE_WIDGET -> CityPulseWidgetViewHolder(parent, analyticsTrackerManager)
            CITY_PULSE_WIDGET_ROW -> CityPulseWidgetRowViewHolder(parent, analyticsTrackerManager)
            CITY_PULSE_WIDGET_ALERT -> CityPulseWidgetWideViewHolder(parent, analyticsTrackerManager)
            else -> EmptyHolder(inflate(parent, R.layout.feed_item_empty_card))
        }

    /**
     * Uses the same items list as getItemViewType, so item and holder kind agree only while items
     * is not swapped or changed without a notify.
     */
    override fun onBindViewHolder(holder: FeedItemHolder, position: Int) {
        holder.bindHolder(items[position])
    }

    /**
     * The values must stay distinct: each one picks a single holder class in onCreateViewHolder,
     * and RecyclerView reuses holders per value, so a duplicate would bind an item to a holder of
     * another kind.
     */
    companion object {
        private const val EMPTY = 0
        private const val REGULAR = 1
        private const val CARD = 2
        private const val FEATURED = 3
        private const val READ_MORE = 4
        private const val EXTERNAL = 5
        private const val COMMUNITY = 6
        private const val GROUP = 7
        private const val SOCIAL_SEPARATOR = 8
        private const val FOOTER = 9
        private const val APP_NEXUS_BANNER = 10
        private const val CITY_PULSE_WIDGET = 11
        private const val CITY_PULSE_WIDGET_ROW = 12
        private const val CITY_PULSE_WIDGET_ALERT = 13
    }
}
