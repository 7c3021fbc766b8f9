/*
 * Records a click on a named City Pulse ski track as an analytics event whose only parameter is
 * the track name.
 */
package no.peldero.nyheter.core.analytics.model.events.cityPulse

import android.os.Bundle

import androidx.core.os.bundleOf

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsUtils
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent

import org.json.JSONObject

data class CityPulseSkiTrackClicked(val name: String) : AnalyticsEvent {
    override val eventType: AnalyticsConstants.EventType
        get() = AnalyticsConstants.EventType.CityPulseSkiTrackClicked

    /**
     * A fresh Bundle with one "name" key is built on every read.
     */
    override val asBundle: Bundle
        get() = bundleOf(
                "name" to name
        )

    override val asJson: JSONObject
        get() = AnalyticsUtils.toJson(asBundle)
}
