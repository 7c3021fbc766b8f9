/*
 * Records a click on the City Pulse snow plowing map; the event has no parameters, only its event
 * type.
 */
package no.peldero.nyheter.core.analytics.model.events.cityPulse

import android.os.Bundle

import androidx.core.os.bundleOf

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsUtils
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent

import org.json.JSONObject

class CityPulseSnowPlowingMapClicked : AnalyticsEvent {
    override val eventType: AnalyticsConstants.EventType
        get() = AnalyticsConstants.EventType.CityPulseSnowPlowingMapClicked

    /**
     * bundleOf with no pairs gives an empty Bundle, which asJson then takes as its input.
     */
    override val asBundle: Bundle
        get() = bundleOf()

    override val asJson: JSONObject
        get() = AnalyticsUtils.toJson(asBundle)
}
