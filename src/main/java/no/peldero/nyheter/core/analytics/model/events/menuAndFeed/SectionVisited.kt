/*
 * Records a visit to a section under its name, as an analytics event with one string field.
 */
package no.peldero.nyheter.core.analytics.model.events.menuAndFeed

import android.os.Bundle

import androidx.core.os.bundleOf

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsUtils
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent

import org.json.JSONObject

/**
 * Sent when a section (a feed or menu entry) is visited.
 */
data class SectionVisited(val name: String) : AnalyticsEvent {
    override val eventType: AnalyticsConstants.EventType
        get() = AnalyticsConstants.EventType.SectionVisited

    /**
     * One key, name; the Bundle is rebuilt on each read, so a change to a returned Bundle does not
     * carry over to the next read.
     */
    override val asBundle: Bundle
        get() = bundleOf(
                "name" to name
        )

    override val asJson: JSONObject
        get() = AnalyticsUtils.toJson(asBundle)
}
