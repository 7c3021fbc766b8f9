/*
 * Checks that an analytics event raised by a UI action reaches every tracker registered in
 * AnalyticsConfig. It also checks that turning tracking off through AnalyticsSettings stops events
 * after a restart. A local recorder tracker is appended to the registered ones, and clicking the
 * first row of the forsiden feed is the action that fires the event.
 */
package no.peldero.nyheter.core.analytics

import no.peldero.analytics.amplitude.AmplitudeEventTracker
import no.peldero.analytics.firebase.FirebaseEventTracker
import no.peldero.core.nyheter.analytics.AnalyticsSettings
import no.peldero.core.nyheter.core.analytics.tracker.AnalyticsEventTracker
import no.peldero.core.nyheter.ui.feed.FeedActivity
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent
import no.peldero.nyheter.core.analytics.model.base.AnalyticsProperty
import no.peldero.nyheter.core.analytics.model.base.AnalyticsScreen
import no.peldero.nyheter.core.analytics.model.events.menuAndFeed.ArticleOpened
import no.peldero.testing.AppTest
import no.peldero.testing.feedIntent
import no.peldero.testing.feedList
import no.peldero.testing.restartApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext

class AnalyticsTest : AppTest() {

    private val events = mutableListOf<AnalyticsEvent>()

    /**
     * Records events only. Screens and user properties are ignored, so the list compares events
     * alone.
     */
    private val recorder = object : AnalyticsEventTracker {
        override fun onEvent(event: AnalyticsEvent) {
            events += event
        }

        override fun onScreen(screen: AnalyticsScreen) {}
        override fun onUserProperty(property: AnalyticsProperty) {}
    }

    @Test
    fun eventsReachTheRegisteredTrackersUnlessTrackingIsTurnedOff() {
        // At start the app registers the Firebase and Amplitude trackers, in that order, before
        // the recorder is added.
        assertEquals(listOf(FirebaseEventTracker::class, AmplitudeEventTracker::class), AnalyticsConfig.internalTrackers.map { it::class })
        AnalyticsConfig.internalTrackers += recorder
        val list = feedList(launch(FeedActivity::class.java, feedIntent("forsiden", isDefault = false)).get())

        row(list, 0).performClick()
        // Compared with equals against an ArticleOpened built from the clicked article's type,
        // title and page URL.
        val opened = ArticleOpened("article", "Brann i bygård i Sjøgata – ingen skadd", "${server.baseUrl}pages/brann-sjogata")
        assertEquals(listOf(opened), events)
        // The event's bundle carries exactly these three keys.
        assertEquals(setOf("type", "title", "url"), events.single().asBundle.keySet())

        // The user's choice is stored and applies from the next start on.
        GlobalContext.get().get<AnalyticsSettings>().isTrackingEnabled = false
        // The setting is read on start, so the app is restarted for it to take effect.
        restartApp()
        // Cleared so that only events after the restart are counted.
        events.clear()
        row(list, 0).performClick()
        // The same click now reaches no tracker.
        assertEquals(emptyList<AnalyticsEvent>(), events)
    }
}
