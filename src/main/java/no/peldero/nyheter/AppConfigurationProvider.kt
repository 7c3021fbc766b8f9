/*
 * Supplies the app's configuration by overriding AppConfiguration members, with each section built
 * lazily on its first read through a builder block. The secure and analytics sections both read
 * Keys, whose initializer loads the native library once. Building the analytics section also
 * registers trackers in the shared AnalyticsConfig.internalTrackers list.
 */
package no.peldero.nyheter

import android.app.Application
import android.content.Context
import no.peldero.analytics.amplitude.AmplitudeEventTracker
import no.peldero.analytics.firebase.FirebaseEventTracker
import no.peldero.core.configuration.AnalyticsConfiguration
import no.peldero.core.configuration.AppConfiguration
import no.peldero.core.configuration.OnboardingConfiguration
import no.peldero.core.configuration.PersonalizationConfiguration
import no.peldero.core.configuration.SecureConfiguration
import no.peldero.core.configuration.analytics
import no.peldero.core.configuration.onboarding
import no.peldero.core.configuration.secure
import no.peldero.core.configuration.personalization
import no.peldero.nyheter.core.analytics.AnalyticsConfig

class AppConfigurationProvider(private val context: Context) : AppConfiguration() {
    override val secureConfiguration: SecureConfiguration by lazy {
        secure {
            newsPaperToken = Keys.newsPaperToken()
            amplitudeToken = Keys.amplitudeToken()
        }
    }
    override val analyticsConfiguration: AnalyticsConfiguration by lazy {
        analytics {
            // Because lazy runs this block only once, each tracker is added to the shared list
            // once per provider, but a second provider instance would add them again.
            AnalyticsConfig.internalTrackers.add(FirebaseEventTracker(context))

            // AmplitudeEventTracker needs an Application, so the application context is cast, and
            // the cast throws if the context is not an Application.
            val application = context.applicationContext as Application
            AnalyticsConfig.internalTrackers.add(AmplitudeEventTracker(application, Keys.amplitudeToken()))
        }
    }

    override val personalizationConfiguration: PersonalizationConfiguration by lazy {
        personalization(context) {
            interests()
            notifications()
        }
    }

    override val onboardingConfiguration: OnboardingConfiguration by lazy {
        onboarding {
            showOnboarding = true
        }
    }

    override val applicationID: String
        get() = "no.tumedia.newsapp"
    override val buildVariant: String
        get() = "production"
    override val clientFlavor: String
        get() = "tumedia"
}
