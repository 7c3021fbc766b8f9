/*
 * Records a click on a named snow plowing district map in City Pulse, passing the district name
 * under the "name" key.
 */
package no.peldero.nyheter.core.analytics.model.events.cityPulse

import android.os.Bundle

import androidx.core.os.bundleOf

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsUtils
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent

import org.json.JSONObject

data class CityPulseSnowPlowingDistrictMapClicked(val name: String) : AnalyticsEvent {
    override val eventType: AnalyticsConstants.EventType
        get() = AnalyticsConstants.EventType.CityPulseSnowPlowingDistrictMapClicked

    override val asBundle: Bundle
        get() = bundleOf(
                "name" to name
        )

    /**
     * The JSON form is derived from asBundle on each read rather than stored.
     */
    override val asJson: JSONObject
        get() = AnalyticsUtils.toJson(asBundle)
}
