/*
 * Records that push notifications were turned on; context is a string rather than an EventContext.
 */
package no.peldero.nyheter.core.analytics.model.events.push

import android.os.Bundle

import androidx.core.os.bundleOf

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsUtils
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent

import org.json.JSONObject

/**
 * Sent when the user turns push notifications on; context is an EventContext value.
 */
data class PushNotificationEnabled(val context: String) : AnalyticsEvent {
    override val eventType: AnalyticsConstants.EventType
        get() = AnalyticsConstants.EventType.PushNotificationEnabled

    /**
     * The string goes in unchanged under the key context, so the caller must pass the context's
     * value itself.
     */
    override val asBundle: Bundle
        get() = bundleOf(
                "context" to context
        )

    override val asJson: JSONObject
        get() = AnalyticsUtils.toJson(asBundle)
}
