package no.peldero.nyheter.core.analytics.model.base

import android.os.Bundle

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants

import org.json.JSONObject

/**
 * Has the same members as AnalyticsEvent but is a separate type, so a screen can't be passed where
 * an event is expected.
 */
interface AnalyticsScreen {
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
