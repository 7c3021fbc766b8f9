/*
 * Records that a referral link was shared and through which channel, sent as a single "channel"
 * parameter.
 */
package no.peldero.nyheter.core.analytics.model.events.inviteFriend

import android.os.Bundle

import androidx.core.os.bundleOf

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsUtils
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent

import org.json.JSONObject

data class ReferralLinkShared(val channel: AnalyticsConstants.ReferralLinkChannel) : AnalyticsEvent {
    override val eventType: AnalyticsConstants.EventType
        get() = AnalyticsConstants.EventType.ReferralLinkShared

    /**
     * Stores channel.value rather than the enum itself, so the Bundle holds the channel's value
     * type.
     */
    override val asBundle: Bundle
        get() = bundleOf(
                "channel" to channel.value
        )

    override val asJson: JSONObject
        get() = AnalyticsUtils.toJson(asBundle)
}
