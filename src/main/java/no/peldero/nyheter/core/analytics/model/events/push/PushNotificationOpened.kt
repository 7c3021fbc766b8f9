/*
 * Describes the analytics event for an opened push notification. It reports a fixed event type, a
 * bundle with one "type" entry, and JSON that AnalyticsUtils builds from that bundle.
 */
package no.peldero.nyheter.core.analytics.model.events.push

import android.os.Bundle

import androidx.core.os.bundleOf

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsUtils
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent

import org.json.JSONObject

/**
 * Sent when a push notification is opened; type is a PushNotificationType value.
 */
data class PushNotificationOpened(val type: String) : AnalyticsEvent {
    override val eventType: AnalyticsConstants.EventType
        get() = AnalyticsConstants.EventType.PushNotificationOpened

    override val asBundle: Bundle
        get() = bundleOf(
                "type" to type
        )

    /**
     * The getter builds a new bundle on every read, so the JSON always holds the same single
     * entry.
     */
    override val asJson: JSONObject
        get() = AnalyticsUtils.toJson(asBundle)
}
