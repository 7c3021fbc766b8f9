/*
 * Tracks how a local-offers widget is seen by combining three visibility flags that the lifecycle
 * and scroll callbacks set. Each callback updates its flag and calls tryTrack. tryTrack logs a
 * widget view while the widget is attached and not hidden, and otherwise flushes pending ad spot
 * time and measurements if the user interacted. Hide callbacks then reset the ad counters, so the
 * next ad starts timing from zero.
 */
package no.peldero.core.localOffers

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import no.peldero.core.feed.items.FeedCard
import no.peldero.core.localOffers.tracking.LocalOffersTracker
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Parent class for local offers widgets
 */
abstract class LOLifecycleAwareCard(
    val widgetId: Long,
    val host: String,
    resId: Int
) : FeedCard(resId), KoinComponent {
    val localOffersTracker: LocalOffersTracker by inject()
    var startTime: Long = 0
    var endTime: Long = 0
    var currentAdsId: Long = 0
    /**
     * Null means not reported yet. tryTrack treats a null fragmentVisible or widgetVisible as
     * visible, but widgetAttached must be exactly true.
     */
    var widgetAttached: Boolean? = null
    var fragmentVisible: Boolean? = null
    var widgetVisible: Boolean? = null
    /**
     * This class only clears the flag. The flush branch of tryTrack runs only while it is true.
     */
    var interacted: Boolean = false

    fun onStart(lifecycleOwner: LifecycleOwner, context: Context) {
        widgetAttached = true
        // Records whether the owner is already resumed rather than assuming it is.
        fragmentVisible = lifecycleOwner.lifecycle.currentState == Lifecycle.State.RESUMED
        tryTrack(context)
        triggerSpotTimeCounter()
    }

    fun onResume(context: Context) {
        fragmentVisible = true
        tryTrack(context)
        triggerSpotTimeCounter()
    }

    /**
     * tryTrack must run before the reset, because its flush reads interacted, currentAdsId and
     * startTime.
     */
    fun onStop(context: Context) {
        widgetAttached = false
        tryTrack(context)
        interacted = false
        startTime = 0
        endTime = 0
        currentAdsId = 0
    }

    fun onPause(context: Context) {
        fragmentVisible = false
        tryTrack(context)
        interacted = false
        startTime = 0
        endTime = 0
        currentAdsId = 0
    }

    fun widgetVisible(context: Context) {
        widgetVisible = true
        tryTrack(context)
    }

    fun widgetInvisible(context: Context) {
        widgetVisible = false
        tryTrack(context)
        interacted = false
        startTime = 0
        endTime = 0
        currentAdsId = 0
    }

    /**
     * Zero means no ad is being timed. When another ad was showing, its spot time is sent in
     * seconds, so a start of 10000 ms and an end of 13500 ms gives 3.5.
     */
    fun advertisementVisible(adsId: Long) {
        if (currentAdsId != 0.toLong()) {
            endTime = System.currentTimeMillis()
            localOffersTracker.trackWidgetAdvertisementSpotTime(
                widgetId,
                currentAdsId,
                ((endTime - startTime) / 1000.toFloat())
            )
        }
        currentAdsId = adsId
        startTime = System.currentTimeMillis()
        localOffersTracker.trackWidgetAdvertisementView(adsId, widgetId)
    }

    fun tryTrack(context: Context) {
        // For example, attached true with both other flags still null counts as visible and logs a
        // widget view.
        if (fragmentVisible != false &&
            widgetAttached == true &&
            widgetVisible != false
        ) {
            // Track that the widget is visible
            localOffersTracker.trackWidgetView(widgetId)
        }
        // Otherwise, once the user has interacted with a loaded widget, flush the pending measurements
        else if (interacted && isLoaded()) {
            // Cleared first, so a later hidden event does not flush the same measurements twice.
            interacted = false
            if (currentAdsId != 0.toLong()) {
                localOffersTracker.trackWidgetAdvertisementView(currentAdsId, widgetId)
                endTime = System.currentTimeMillis()
                localOffersTracker.trackWidgetAdvertisementSpotTime(
                    widgetId,
                    currentAdsId,
                    ((endTime - startTime) / 1000.toFloat())
                )
            }
            // Measurements are sent even when no ad was being timed.
            localOffersTracker.sendLocalOffersMeasurements(widgetId, host, context)
            startTime = 0
            endTime = 0

            currentAdsId = 0
        }
    }

    /**
     * the processing logic is different in different subclasses
     */
    abstract fun isLoaded(): Boolean;

    /**
     *  starts measuring how long advertisements are shown
     */
    abstract fun triggerSpotTimeCounter()
}
