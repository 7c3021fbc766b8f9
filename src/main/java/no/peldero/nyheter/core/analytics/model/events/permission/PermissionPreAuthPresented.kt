/*
 * Records that the app's explanation for a permission was shown; type and context go in as their
 * value properties.
 */
package no.peldero.nyheter.core.analytics.model.events.permission

import android.os.Bundle

import androidx.core.os.bundleOf

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsUtils
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent

import org.json.JSONObject

/**
 * Sent when the app's own explanation is shown before the system asks for a permission.
 */
data class PermissionPreAuthPresented(val type: AnalyticsConstants.PermissionType, val context: AnalyticsConstants.EventContext) : AnalyticsEvent {
    /**
     * The only part that differs from the confirmed and dismissed events; their bundles have the
     * same shape.
     */
    override val eventType: AnalyticsConstants.EventType
        get() = AnalyticsConstants.EventType.PermissionPreAuthPresented

    override val asBundle: Bundle
        get() = bundleOf(
                "type" to type.value,
                "context" to context.value
        )

    override val asJson: JSONObject
        get() = AnalyticsUtils.toJson(asBundle)
}
