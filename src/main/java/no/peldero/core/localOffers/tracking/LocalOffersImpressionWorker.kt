/*
 * Background job that reads a widget id, host and JSON impression from its input data, rebuilds
 * the impression with Gson and pushes it through DealsItemsProvider. Any missing input ends the
 * job as a failure without calling the provider.
 */
package no.peldero.core.localOffers.tracking

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.google.gson.Gson

import no.peldero.core.localOffers.DealsItemsProvider

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class LocalOffersImpressionWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params), KoinComponent {

    private val dealsProvider: DealsItemsProvider by inject()
    private val gson: Gson by inject()

    override suspend fun doWork(): Result {
        // getLong returns 0 when the key is absent, so 0 is treated as no widget id.
        val widgetId = inputData.getLong(LO_WIDGET_ID, 0)
        val host = inputData.getString(LO_HOST)
        // Gson yields null for a missing payload, which the check below turns into a failure.
        val impression = gson.fromJson(
            inputData.getString(LO_MEASUREMENTS_TRACK),
            LocalOffersImpression::class.java
        )

        if (widgetId == 0L) {
            return Result.failure()
        }

        if (host.isNullOrEmpty() || impression == null) {
            return Result.failure()
        }

        dealsProvider.pushMeasurements(impression, widgetId, host)
        return Result.success()
    }

    companion object {
        internal const val LO_WIDGET_ID = "lo_widget_id"
        internal const val LO_HOST = "lo_host"
        internal const val LO_MEASUREMENTS_TRACK = "lo_measurements_track"
    }
}
