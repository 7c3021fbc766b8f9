package no.peldero.core.base

import android.app.Application
import com.google.firebase.FirebaseApp
import no.peldero.core.configuration.AppConfiguration
import no.peldero.core.nyheter.analytics.AnalyticsSettings
import org.koin.android.ext.android.get

/**
 * Koin must already be started when this onCreate runs, since AppConfiguration comes from it.
 */
open class NyheterApp : Application() {

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        // Nothing else reads this section: building it runs its block, which registers the
        // analytics trackers.
        get<AppConfiguration>().analyticsConfiguration
        // Only then is the user's stored tracking choice applied (AnalyticsSettings does so when
        // created), since trackers registered while tracking is off would be dropped.
        get<AnalyticsSettings>()
    }
}
