/*
 * Accumulates impression data for each widget in memory and hands it to background work for
 * upload. trackWidgetView must come first for a widget id, because it opens the
 * LocalOffersImpression that the view, click and spot-time calls update. Those calls do nothing
 * for an id with no open record. sendLocalOffersMeasurements serializes the record to JSON,
 * enqueues a LocalOffersImpressionWorker with the host and id, and then drops the record so the
 * next view starts a new one.
 */
package no.peldero.core.localOffers.tracking

import android.content.Context

import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf

import com.google.gson.Gson

import no.peldero.core.localOffers.tracking.LocalOffersImpressionWorker.Companion.LO_HOST
import no.peldero.core.localOffers.tracking.LocalOffersImpressionWorker.Companion.LO_MEASUREMENTS_TRACK
import no.peldero.core.localOffers.tracking.LocalOffersImpressionWorker.Companion.LO_WIDGET_ID

class LocalOffersTracker(
    val gson: Gson
) {

    /**
     * Holds the open record for each widget id, from trackWidgetView until it is sent.
     */
    private val tracks = mutableMapOf<Long, LocalOffersImpression>()

    fun trackWidgetView(widgetId: Long) {
        if (tracks[widgetId] == null) {
            tracks[widgetId] = LocalOffersImpression()
        }
    }

    fun trackWidgetAdvertisementView(adsId: Long, widgetId: Long) {
        val view = tracks[widgetId]
        view?.let {
            // Only a repeat of the last entry is skipped, so views 5, 5, 7, 5 are stored as [5, 7,
            // 5].
            if (it.viewed.lastOrNull() != adsId) {
                it.viewed.add(adsId)
            }
        }
    }

    fun trackWidgetAdvertisementClick(adsId: Long, widgetId: Long) {
        val view = tracks[widgetId]
        view?.clicked?.add(adsId)
    }

    fun trackWidgetAdvertisementSpotTime(widgetId: Long, currentAdsId: Long, time: Float) {
        val view = tracks[widgetId]
        // Times add up per ad, keyed by its id as text, so 1.5 then 2.0 for ad 5 gives 3.5 under
        // "5".
        val previousTime = view?.spotTime?.get(currentAdsId.toString())
        if (previousTime == null) {
            view?.spotTime?.set(currentAdsId.toString(), time)
        } else {
            view!!.spotTime[currentAdsId.toString()] = view.spotTime[currentAdsId.toString()]!! + time
        }
    }

    fun sendLocalOffersMeasurements(
        widgetId: Long,
        host: String,
        context: Context
    ) {
        tracks[widgetId]?.let {
            sendMeasurementsToBackend(host, widgetId, it, context)
            tracks.remove(widgetId)
        }
    }

    private fun sendMeasurementsToBackend(
        host: String,
        id: Long,
        localOffersImpression: LocalOffersImpression,
        context: Context
    ) {
        val workBuilder = OneTimeWorkRequestBuilder<LocalOffersImpressionWorker>()
            .setInputData(
                workDataOf(
                    LO_HOST to host,
                    LO_WIDGET_ID to id,
                    LO_MEASUREMENTS_TRACK to gson.toJson(localOffersImpression)
                )
            ).build()
        WorkManager.getInstance(context).enqueue(workBuilder)
    }
}
