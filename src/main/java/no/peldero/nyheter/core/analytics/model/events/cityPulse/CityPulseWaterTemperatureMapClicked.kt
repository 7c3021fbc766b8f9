/*
 * Records a click on the City Pulse water temperature map, an event identified only by its type,
 * with no parameters.
 */
package no.peldero.nyheter.core.analytics.model.events.cityPulse

import android.os.Bundle

import androidx.core.os.bundleOf

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsUtils
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent

import org.json.JSONObject

/**
 * A plain class without state, so instances compare by identity rather than by value.
 */
class CityPulseWaterTemperatureMapClicked : AnalyticsEvent {
    override val eventType: AnalyticsConstants.EventType
        get() = AnalyticsConstants.EventType.CityPulseWaterTemperatureMapClicked

    override val asBundle: Bundle
        get() = bundleOf()

    override val asJson: JSONObject
        get() = AnalyticsUtils.toJson(asBundle)
}
