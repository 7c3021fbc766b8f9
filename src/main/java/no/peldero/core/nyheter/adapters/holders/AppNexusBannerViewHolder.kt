/*
 * Shows a banner ad in the feed list for an AdsItem. bindHolder resumes the banner view, clears
 * and re-adds its targeting keywords, and sets its sizes and its member ID and inventory code. It
 * then attaches a fresh listener and starts the load. The listener sends clicks to analytics and,
 * after a failed request, retries once at a fixed size. onBecomeFullyInvisible detaches the
 * listener and pauses the view, so the next bind must resume it, which bindHolder does first.
 */
package no.peldero.core.nyheter.adapters.holders

import android.util.Log
import android.view.ViewGroup
import com.appnexus.opensdk.AdListener
import com.appnexus.opensdk.AdSize
import com.appnexus.opensdk.AdView
import com.appnexus.opensdk.BannerAdView
import com.appnexus.opensdk.NativeAdResponse
import com.appnexus.opensdk.ResultCode
import com.appnexus.opensdk.SDKSettings
import no.peldero.core.R
import no.peldero.core.nyheter.pojo.AdsItem
import no.peldero.core.nyheter.pojo.FeedItem
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

class AppNexusBannerViewHolder(parent: ViewGroup,
                               val analyticsTrackerManager: AnalyticsTrackerManager
) : FeedItemHolder(parent.inflate(R.layout.app_nexus_banner_item)) {

    companion object {
        const val TAG = "APP_NEXUS"

        /**
         * Runs once, when the class is first initialized, so HTTPS is set before any holder of
         * this type binds.
         */
        init {
            SDKSettings.useHttps(true)
        }
    }

    /**
     * The getter runs findViewById on every access instead of caching a reference, and it returns
     * the same view for a given itemView.
     */
    private val adView: BannerAdView
        get() = itemView.findViewById(R.id.banner)

    private var feedName: String? = null
    override fun bindHolder(feedItem: FeedItem?, feedName: String?) {
        // The adapter must route only AdsItem here, because any other type or null throws
        // ClassCastException.
        val data = feedItem as AdsItem
        this.feedName = feedName
        adView.apply {
            // Pairs with activityOnPause in onBecomeFullyInvisible, which a recycled holder may
            // have gone through.
            activityOnResume()

            // A recycled holder still holds the keywords of its last item.
            clearCustomKeywords()
            data.keywords.forEach { (key, value) -> // Setting custom parameters used to target ads.
                addCustomKeywords(key, value)
            }

            // Each item size becomes one AdSize, so an empty size list gives an empty list of ad
            // sizes.
            adSizes = ArrayList(data.sizes.map { size ->
                AdSize(size.width, size.height)
            }
            )
            setResizeAdToFitContainer(false)
            // If memberId or inventoryCode is null, this throws NullPointerException before any
            // listener is attached or any load starts.
            setInventoryCodeAndMemberID(data.memberId!!, data.inventoryCode!!)
            // A new listener object is created on each bind, so the retry flag starts at false for
            // every item and does not carry over from the holder's last item.
            adListener = object : AdListener {
                private var retried = false

                override fun onAdLoaded(nativeAdResponse: NativeAdResponse?) {
                    Log.w(TAG, "onAdLoaded(nativeAdResponse: NativeAdResponse?) invoked")
                }

                override fun onAdClicked(adView: AdView?, clickUrl: String?) {
                    Log.w(TAG, "onAdClicked(adView: AdView?, clickUrl: String?) invoked")

                    // The click is tracked with the holder's inventory code, not the clickUrl
                    // passed in.
                    sendOpenBannerAnalytics(this@AppNexusBannerViewHolder.adView.inventoryCode)
                }

                override fun onAdClicked(adView: AdView?) {
                    Log.d(TAG, "clicked")

                    // Uses the same banner ID as the overload above, so both click callbacks
                    // report identically.
                    sendOpenBannerAnalytics(this@AppNexusBannerViewHolder.adView.inventoryCode)
                }

                override fun onAdExpanded(adView: AdView?) {
                    Log.d(TAG, "expanded")
                }

                override fun onAdCollapsed(adView: AdView?) {
                    Log.d(TAG, "collapsed")
                }

                override fun onAdRequestFailed(adView: AdView?, resultCode: ResultCode?) {
                    Log.d(TAG, "failed $resultCode")
                    // On failure the banner is set to 320x250 dp and loaded again, once per bind.
                    // For example, density 2.0 gives 640x500 px.
                    if (retried) return
                    retried = true
                    this@AppNexusBannerViewHolder.adView.layoutParams.width =
                            (320 * context.resources.displayMetrics.density).toInt()
                    this@AppNexusBannerViewHolder.adView.layoutParams.height =
                            (250 * context.resources.displayMetrics.density).toInt()
                    // The reload reports to this same listener, so a second failure finds retried
                    // set and stops.
                    this@AppNexusBannerViewHolder.adView.loadAd()
                }

                override fun onAdLoaded(adView: AdView?) {
                    Log.d(TAG, "loaded")
                }
            }

            // Start loading ad from ad server
            loadAd()
        }
    }

    override fun onBecomeFullyInvisible() {
        super.onBecomeFullyInvisible()
        adView.apply {
            // With the listener cleared, late callbacks from the paused view no longer track
            // clicks or trigger retries. bindHolder installs a new one.
            adListener = null
            activityOnPause()
        }
    }

    private fun sendOpenBannerAnalytics(bannerId: String) {
        analyticsTrackerManager.trackAdsBannerClicked(bannerId)
    }
}
