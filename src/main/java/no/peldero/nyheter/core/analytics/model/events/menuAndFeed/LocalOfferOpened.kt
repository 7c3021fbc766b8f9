/*
 * Records the opening of a local offer, with the offer's url and the names of the widget and the
 * customer it came from.
 */
package no.peldero.nyheter.core.analytics.model.events.menuAndFeed

import android.os.Bundle

import androidx.core.os.bundleOf

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsUtils
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent

import org.json.JSONObject

/**
 * Sent when a local offer is opened.
 */
data class LocalOfferOpened(val url: String, val widgetName: String, val customerName: String) : AnalyticsEvent {
    override val eventType: AnalyticsConstants.EventType
        get() = AnalyticsConstants.EventType.LocalOfferOpened

    /**
     * The keys are snake_case (widget_name, customer_name) while the fields are camelCase, so
     * renaming a field leaves the sent key unchanged.
     */
    override val asBundle: Bundle
        get() = bundleOf(
                "url" to url,
                "widget_name" to widgetName,
                "customer_name" to customerName
        )

    override val asJson: JSONObject
        get() = AnalyticsUtils.toJson(asBundle)
}
