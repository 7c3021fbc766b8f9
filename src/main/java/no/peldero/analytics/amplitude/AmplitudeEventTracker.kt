/*
 * Forwards analytics events, screens and user properties to Amplitude through one shared client.
 * The constructor rejects a missing key at once. The client is created and initialized only on the
 * first tracking call.
 */
package no.peldero.analytics.amplitude

import android.app.Application

import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient

import no.peldero.core.nyheter.core.analytics.tracker.AnalyticsEventTracker
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent
import no.peldero.nyheter.core.analytics.model.base.AnalyticsProperty
import no.peldero.nyheter.core.analytics.model.base.AnalyticsScreen

class AmplitudeEventTracker(
    context: Application,
    amplitudeKey: String?,
) : AnalyticsEventTracker {

    init {
        // error throws IllegalStateException, so a null or empty key fails construction instead of
        // the first logged event.
        if (amplitudeKey.isNullOrEmpty()) error("Amplitude Key can't be empty.")
    }

    /**
     * Initialization and foreground tracking run once, on first access; by then the key is known
     * to be non-empty.
     */
    private val amplitudeAnalytics: AmplitudeClient by lazy {
        Amplitude.getInstance()
            .initialize(context, amplitudeKey)
            .enableForegroundTracking(context)
    }

    override fun onEvent(event: AnalyticsEvent) = amplitudeAnalytics
        .logEvent(event.eventType.value, event.asJson)

    override fun onScreen(screen: AnalyticsScreen) = amplitudeAnalytics
        .logEvent(screen.eventType.value, screen.asJson)

    override fun onUserProperty(property: AnalyticsProperty) = amplitudeAnalytics
        .setUserProperties(property.asJson)

}
