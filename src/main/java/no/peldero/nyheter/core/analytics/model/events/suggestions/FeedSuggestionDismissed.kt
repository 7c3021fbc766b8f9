/*
 * Emits an analytics event when a shown feed suggestion is dismissed, tagged only with the
 * suggestion type. Because this is a data class, two events with the same type are equal.
 */
package no.peldero.nyheter.core.analytics.model.events.suggestions

import android.os.Bundle
import androidx.core.os.bundleOf
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsUtils
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent
import org.json.JSONObject

/**
 * Brukt når en feed suggestion, som ble presentert, dismisses
 *
 * **/
data class FeedSuggestionDismissed(
    val type: AnalyticsConstants.FeedSuggestionType
): AnalyticsEvent {
    override val eventType = AnalyticsConstants.EventType.FeedSuggestionDismissed

    override val asBundle: Bundle get() {
        // A new Bundle is built on each read, and asJson goes through it.
        return bundleOf("type" to type.value)
    }

    override val asJson: JSONObject get() {
        return AnalyticsUtils.toJson(asBundle)
    }
}
