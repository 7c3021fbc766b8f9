package no.peldero.core.feed.items

import android.view.View

import com.appnexus.opensdk.AdListener
import com.appnexus.opensdk.AdSize
import com.appnexus.opensdk.AdView
import com.appnexus.opensdk.BannerAdView
import com.appnexus.opensdk.NativeAdResponse
import com.appnexus.opensdk.ResultCode
import com.appnexus.opensdk.SDKSettings
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import no.peldero.core.R
import no.peldero.core.nyheter.pojo.AdsItem
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

class AppNexusBannerCard(
    private val adsItem: AdsItem,
    private val analyticsTrackerManager: AnalyticsTrackerManager
) : FeedCard(R.layout.app_nexus_banner_item) {

    override fun createViewHolder(itemView: View): GroupieViewHolder {
        // HTTPS is a global SDK setting, so it is switched on each time a holder is created,
        // before any banner in it loads.
        SDKSettings.useHttps(true)
        return super.createViewHolder(itemView)
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.let { itemView ->
            val banner = itemView.findViewById<BannerAdView>(R.id.banner)
            // Resumed on every bind; this pairs with activityOnPause when the view is recycled.
            banner.activityOnResume()

            // A recycled banner still holds the keywords of its last item.
            banner.clearCustomKeywords()
            for ((key, value) in adsItem.keywords) {
                banner.addCustomKeywords(key, value)
            }

            banner.adSizes = ArrayList(adsItem.sizes.map { adSize ->
                AdSize(adSize.width, adSize.height)
            })

            banner.resizeAdToFitContainer = false
            // memberId and inventoryCode must be non-null, or bind throws.
            banner.setInventoryCodeAndMemberID(adsItem.memberId!!, adsItem.inventoryCode!!)

            banner.adListener = object : AdListener {
                private var retried = false

                override fun onAdLoaded(adView: AdView?) {}
                // Each failure resizes; only the first calls loadAd again. The listener is cleared
                // when the view is recycled.
                override fun onAdRequestFailed(adView: AdView?, errorCode: ResultCode?) {
                    // Fall back to a fixed 320x250 dp slot and retry once
                    banner.layoutParams.width =
                        (320 * banner.context.resources.displayMetrics.density).toInt()
                    // For example, at density 2.0 the slot becomes 640x500 px.
                    banner.layoutParams.height =
                        (250 * banner.context.resources.displayMetrics.density).toInt()
                    if (!retried) banner.loadAd()
                    retried = true
                }

                override fun onAdExpanded(adView: AdView?) {}
                override fun onAdCollapsed(adView: AdView?) {}
                // Both click overloads report the same event, so a click is tracked whichever one
                // the SDK calls.
                override fun onAdClicked(adView: AdView?) {
                    sendOpenBannerAnalytics(banner.inventoryCode)
                }

                override fun onAdClicked(adView: AdView?, clickUrl: String?) {
                    sendOpenBannerAnalytics(banner.inventoryCode)
                }

                override fun onAdLoaded(responseObject: NativeAdResponse?) {}
            }
            banner.loadAd()

        }
    }

    override fun unbind(viewHolder: GroupieViewHolder) {
        super.unbind(viewHolder)
        viewHolder.itemView.findViewById<BannerAdView>(R.id.banner).apply {
            // Cleared before pausing so a late failure cannot resize or reload a recycled
            // banner.
            adListener = null
            activityOnPause()
        }
    }

    private fun sendOpenBannerAnalytics(bannerId: String) {
        analyticsTrackerManager.trackAdsBannerClicked(bannerId)
    }
}
