/*
 * Shows a Mobile Ads banner as a feed card. Each bind tears down any ad view left at child index
 * 1, builds a fresh PublisherAdView sized from the AdsItem, inserts it at that index, loads it and
 * reports opens to analytics. Unbind repeats the teardown when a recycled card still holds an ad.
 */
package no.peldero.core.feed.items

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import no.peldero.core.R
import no.peldero.core.nyheter.pojo.AdsItem
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

class DFPBannerViewHolder(
    private val adItem: AdsItem,
    private val analyticsTrackerManager: AnalyticsTrackerManager
) : FeedCard(R.layout.feed_item_dfp_banner) {

    private var publisherAdRequest: PublisherAdRequest? = null

    override fun createViewHolder(itemView: View): GroupieViewHolder {
        publisherAdRequest = PublisherAdRequest.Builder().build()
        return super.createViewHolder(itemView)
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val itemView = viewHolder.itemView as ViewGroup
        MobileAds.initialize(viewHolder.itemView.context, adItem.getUnitId())

        // The ad view sits at child index 1; release any previous one before replacing it
        (itemView.getChildAt(1) as? PublisherAdView)?.apply {
            adListener = null
            pause()
            destroy()
        }
        val adView = createAdView(adItem, viewHolder.itemView)

        viewHolder.itemView.tag = adView.adUnitId

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.TOP

        // A count of three is taken to mean the old, already destroyed ad view is still attached
        // at index 1; removing it keeps the new ad in the same slot.
        if (itemView.childCount == 3) {
            itemView.removeViewAt(1)
        }
        itemView.addView(adView, 1, params)

        adView.loadAd(PublisherAdRequest.Builder().build())

        // Opening the ad counts as a banner click, reported with this view's unit id.
        adView.adListener = object : AdListener() {
            override fun onAdOpened() {
                analyticsTrackerManager.trackAdsBannerClicked(adView.adUnitId)
            }
        }
    }

    override fun unbind(viewHolder: GroupieViewHolder) {
        super.unbind(viewHolder)
        val itemView = viewHolder.itemView as ViewGroup
        // Assumes that with three children the one at index 1 is the ad view; the cast fails
        // otherwise.
        if (itemView.childCount == 3) {
            val adView = itemView.getChildAt(1) as PublisherAdView
            adView.apply {
                adListener = null
                pause()
                // Detached before destroy so the parent no longer holds the destroyed view.
                itemView.removeView(this)
                destroy()
            }
        }
    }

    private fun createAdView(adItem: AdsItem, itemView: View): PublisherAdView {
        return PublisherAdView(itemView.context.applicationContext).apply {
            setAdSizes(*adItem.adSizesOf())
            adUnitId = adItem.getUnitId()
        }
    }

    /**
     * Merges the size list with the single size when it is not null, drops duplicates and maps
     * each to an AdSize; two listed sizes plus a null size give two AdSizes.
     */
    private fun AdsItem.adSizesOf(): Array<AdSize> {
        return (sizes.asSequence() + arrayOf(size).filterNotNull().requireNoNulls())
            .distinct()
            .map { AdSize(it.width, it.height) }
            .toList()
            .toTypedArray()
    }

    private fun AdsItem.getUnitId(): String {
        return unitId
    }
}
