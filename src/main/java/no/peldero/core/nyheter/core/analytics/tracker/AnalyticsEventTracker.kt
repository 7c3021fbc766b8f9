/*
 * Declares the contract for recording analytics, with a separate callback for events, screen views
 * and user properties.
 */
package no.peldero.core.nyheter.core.analytics.tracker

import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent
import no.peldero.nyheter.core.analytics.model.base.AnalyticsProperty
import no.peldero.nyheter.core.analytics.model.base.AnalyticsScreen

interface AnalyticsEventTracker {

    fun onEvent(event: AnalyticsEvent)
    fun onScreen(screen: AnalyticsScreen)
    fun onUserProperty(property: AnalyticsProperty)
}
