/*
 * Records a quick link click as an analytics event with title, header title and link type; asJson
 * is built from asBundle, so both forms carry the same keys.
 */
package no.peldero.nyheter.core.analytics.model.events.quickLinks

import android.os.Bundle
import androidx.core.os.bundleOf
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsUtils
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent
import org.json.JSONObject

/**
 * Brukt når en Quicklink klikkes på
 *
 * **/
data class QuickLinkClicked(
    val title: String,
    val headerTitle: String,
    val type: AnalyticsConstants.QuickLinkType
): AnalyticsEvent {
    override val eventType = AnalyticsConstants.EventType.QuickLinkClicked

    override val asBundle: Bundle get() {
        // Keys are snake_case, and the type goes in as its value field rather than as the object
        // itself.
        return bundleOf("title" to title, "header_title" to headerTitle, "type" to type.value)
    }

    override val asJson: JSONObject get() {
        return AnalyticsUtils.toJson(asBundle)
    }
}
