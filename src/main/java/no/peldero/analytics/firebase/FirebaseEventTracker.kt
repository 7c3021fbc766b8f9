/*
 * Sends analytics events, screens and user properties to Firebase Analytics. Events and screens
 * are turned into Bundles and passed through truncate before logging. The Firebase instance is
 * fetched lazily on first use.
 */
package no.peldero.analytics.firebase

import android.content.Context
import android.os.Bundle

import androidx.core.os.bundleOf

import com.google.firebase.analytics.FirebaseAnalytics

import no.peldero.core.nyheter.core.analytics.tracker.AnalyticsEventTracker
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent
import no.peldero.nyheter.core.analytics.model.base.AnalyticsProperty
import no.peldero.nyheter.core.analytics.model.base.AnalyticsScreen

class FirebaseEventTracker(context: Context) : AnalyticsEventTracker {

    private val firebaseAnalytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(context)
    }

    /**
     * truncate reads every value with getString. A non-String value comes out as null and is
     * stored as a null String. Strings are cut to their first 100 characters, so a 150-character
     * title keeps 100.
     */
    override fun onEvent(event: AnalyticsEvent) = firebaseAnalytics
        .logEvent(event.eventType.value, event.asBundle.truncate())

    override fun onScreen(screen: AnalyticsScreen) = firebaseAnalytics
        .logEvent(screen.eventType.value, screen.asBundle.truncate())

    /**
     * asPair is destructured into name and value.
     */
    override fun onUserProperty(property: AnalyticsProperty) = property.asPair
        .let { (name, value) ->
            firebaseAnalytics.setUserProperty(name, value)
        }

    /**
     * Truncates inner content of Bundle to no more than 100 characters.
     */
    private fun Bundle.truncate(): Bundle = bundleOf().also { bundle ->
        keySet().forEach { key -> bundle.putString(key, getString(key)?.take(100)) }
    }

}
