package no.peldero.nyheter.core.analytics

import no.peldero.core.nyheter.core.analytics.tracker.AnalyticsEventTracker

object AnalyticsConfig {
    // While tracking is disabled, callers get a fresh empty list instead of the registered trackers
    val internalTrackers = mutableListOf<AnalyticsEventTracker>()
        get() = if (trackingEnabled) field else mutableListOf<AnalyticsEventTracker>()

    /**
     * Checked on every read of internalTrackers, so switching it takes effect on the next access.
     */
    var trackingEnabled = true
}
