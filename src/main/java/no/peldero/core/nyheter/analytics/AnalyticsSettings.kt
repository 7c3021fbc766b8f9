package no.peldero.core.nyheter.analytics

import android.content.Context
import android.content.SharedPreferences

import no.peldero.core.nyheter.helpers.SharedPrefsFlag
import no.peldero.nyheter.core.analytics.AnalyticsConfig

class AnalyticsSettings(context: Context) {
    private val analyticsPreferences: SharedPreferences = context.getSharedPreferences("Analytics", Context.MODE_PRIVATE)

    fun shouldTrack(): Boolean = true

    var isTrackingEnabled: Boolean by SharedPrefsFlag(analyticsPreferences)

    // The stored choice applies from the creation of the settings (at Koin start); the profile
    // switch writes both this setting and AnalyticsConfig.trackingEnabled.
    init {
        AnalyticsConfig.trackingEnabled = isTrackingEnabled
    }
}
