/*
 * Records a click on a City Pulse alert message button, carrying the message title and category as
 * two analytics parameters.
 */
package no.peldero.nyheter.core.analytics.model.events.cityPulse

import android.os.Bundle

import androidx.core.os.bundleOf

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsUtils
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent

import org.json.JSONObject

/**
 * A plain class, not a data class, so two instances with the same title and category are not
 * equal.
 */
class CityPulseAlertMessageButtonClicked(val title: String, val category: String) : AnalyticsEvent {
    override val eventType: AnalyticsConstants.EventType
        get() = AnalyticsConstants.EventType.CityPulseAlertMessageButtonClicked

    override val asBundle: Bundle
        get() = bundleOf(
                "title" to title,
                "category" to category
        )

    override val asJson: JSONObject
        get() = AnalyticsUtils.toJson(asBundle)
}
