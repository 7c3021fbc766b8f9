/*
 * Records that a district was selected, with only the context it happened in.
 */
package no.peldero.nyheter.core.analytics.model.events.personalization

import android.os.Bundle

import androidx.core.os.bundleOf

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsUtils
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent

import org.json.JSONObject

/**
 * Sent when the user selects a district.
 */
data class DistrictSelected(val context: AnalyticsConstants.EventContext) : AnalyticsEvent {
    /**
     * Tells this event apart from DistrictDeselected, whose bundle has the same single key.
     */
    override val eventType: AnalyticsConstants.EventType
        get() = AnalyticsConstants.EventType.DistrictSelected

    override val asBundle: Bundle
        get() = bundleOf(
                "context" to context.value
        )

    override val asJson: JSONObject
        get() = AnalyticsUtils.toJson(asBundle)
}
