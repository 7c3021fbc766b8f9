package no.peldero.nyheter.core.analytics

import no.peldero.core.nyheter.core.analytics.tracker.AnalyticsEventTracker

object AnalyticsConfig {
    // Trackers are registered here whatever trackingEnabled is; senders read activeTrackers
    val internalTrackers = mutableListOf<AnalyticsEventTracker>()

    /**
     * Checked on every read of activeTrackers, so switching it takes effect on the next access.
     */
    var trackingEnabled = true

    /**
     * The registered trackers, or none while tracking is disabled.
     */
    val activeTrackers: List<AnalyticsEventTracker>
        get() = if (trackingEnabled) internalTrackers else emptyList()
}
