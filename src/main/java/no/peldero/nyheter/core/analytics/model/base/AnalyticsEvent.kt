package no.peldero.nyheter.core.analytics.model.base

import android.os.Bundle

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants

import org.json.JSONObject

/**
 * Events for user actions. In every implementation shown, asJson is derived from asBundle through
 * AnalyticsUtils.toJson.
 */
interface AnalyticsEvent {
    /**
     * The type of the event.
     */
    val eventType: AnalyticsConstants.EventType

    /**
     * The event itself as a [Bundle].
     */
    val asBundle: Bundle

    /**
     * The event itself as a [JSONObject].
     */
    val asJson: JSONObject
}
