/*
 * Records the opening of a feed article as an analytics event with its type, title and url as
 * strings. The Bundle is built from the three fields, and the JSON form is built from that Bundle.
 */
package no.peldero.nyheter.core.analytics.model.events.menuAndFeed

import android.os.Bundle

import androidx.core.os.bundleOf

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsUtils
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent

import org.json.JSONObject

/**
 * Sent when an article is opened from a feed.
 */
data class ArticleOpened(val type: String, val title: String, val url: String) : AnalyticsEvent {
    override val eventType: AnalyticsConstants.EventType
        get() = AnalyticsConstants.EventType.ArticleOpened

    /**
     * A new Bundle on each read, with the keys type, title and url.
     */
    override val asBundle: Bundle
        get() = bundleOf(
                "type" to type,
                "title" to title,
                "url" to url
        )

    override val asJson: JSONObject
        get() = AnalyticsUtils.toJson(asBundle)
}
