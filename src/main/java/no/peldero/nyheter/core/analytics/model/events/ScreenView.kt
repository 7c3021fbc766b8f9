/*
 * Describes a screen view for analytics as an AnalyticsScreen rather than an AnalyticsEvent,
 * carrying only the screen name.
 */
package no.peldero.nyheter.core.analytics.model.events

import android.os.Bundle

import androidx.core.os.bundleOf

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsUtils
import no.peldero.nyheter.core.analytics.model.base.AnalyticsScreen

import org.json.JSONObject

data class ScreenView(val screenName: String) : AnalyticsScreen {
    override val eventType: AnalyticsConstants.EventType
        get() = AnalyticsConstants.EventType.ScreenView

    /**
     * Rebuilt on each read with a single "name" key, so even an empty screenName yields one entry.
     */
    override val asBundle: Bundle
        get() = bundleOf(
            "name" to screenName
        )

    /**
     * The JSON form is derived from asBundle on every read rather than stored.
     */
    override val asJson: JSONObject
        get() = AnalyticsUtils.toJson(asBundle)
}
