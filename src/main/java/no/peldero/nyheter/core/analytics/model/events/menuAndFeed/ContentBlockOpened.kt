/*
 * Records the opening of a content block as an analytics event whose only field is the block's
 * name.
 */
package no.peldero.nyheter.core.analytics.model.events.menuAndFeed

import android.os.Bundle

import androidx.core.os.bundleOf

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsUtils
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent

import org.json.JSONObject

/**
 * Sent when a content block (a group of news) is opened.
 */
data class ContentBlockOpened(val name: String) : AnalyticsEvent {
    override val eventType: AnalyticsConstants.EventType
        get() = AnalyticsConstants.EventType.ContentBlockOpened

    /**
     * Built anew on each read; its single key is name.
     */
    override val asBundle: Bundle
        get() = bundleOf(
                "name" to name
        )

    /**
     * Derived from asBundle, so a key added there also reaches AnalyticsUtils.toJson.
     */
    override val asJson: JSONObject
        get() = AnalyticsUtils.toJson(asBundle)
}
