package no.peldero.nyheter.core.analytics.model.events.menuAndFeed

import android.os.Bundle

import androidx.core.os.bundleOf

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsUtils
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent

import org.json.JSONObject

/**
 * Sent when a city pulse widget is clicked. A null type gives a null "type" entry, left out of
 * asJson.
 */
data class CityPulseWidgetClicked(val name: String, val type: AnalyticsConstants.CityPulseWidgetType?) : AnalyticsEvent {
    override val eventType: AnalyticsConstants.EventType
        get() = AnalyticsConstants.EventType.CityPulseWidgetClicked

    override val asBundle: Bundle
        get() = bundleOf(
                "name" to name,
                "type" to type?.value
        )

    override val asJson: JSONObject
        get() = AnalyticsUtils.toJson(asBundle)
}
