/*
 * Records that the user copied a referral link; the event carries no parameters beyond its event
 * type.
 */
package no.peldero.nyheter.core.analytics.model.events.inviteFriend

import android.os.Bundle

import androidx.core.os.bundleOf

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsUtils
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent

import org.json.JSONObject

class ReferralLinkCopied : AnalyticsEvent {
    override val eventType: AnalyticsConstants.EventType
        get() = AnalyticsConstants.EventType.ReferralLinkCopied

    /**
     * Built fresh and empty on each read, since the event has no constructor properties.
     */
    override val asBundle: Bundle
        get() = bundleOf()

    override val asJson: JSONObject
        get() = AnalyticsUtils.toJson(asBundle)
}
