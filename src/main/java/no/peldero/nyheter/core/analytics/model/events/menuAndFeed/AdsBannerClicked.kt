package no.peldero.nyheter.core.analytics.model.events.menuAndFeed

import android.os.Bundle

import androidx.core.os.bundleOf

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsUtils
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent

import org.json.JSONObject

/**
 * Sent when an ad banner in a feed is clicked; id is the banner's id or ad unit id.
 */
data class AdsBannerClicked(val id: String) : AnalyticsEvent {
    override val eventType: AnalyticsConstants.EventType
        get() = AnalyticsConstants.EventType.AdsBannerClicked

    override val asBundle: Bundle
        get() = bundleOf(
                "id" to id
        )

    override val asJson: JSONObject
        get() = AnalyticsUtils.toJson(asBundle)
}
