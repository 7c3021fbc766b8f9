package no.peldero.core.nyheter.analytics

import android.content.Context
import android.content.SharedPreferences

import no.peldero.core.nyheter.helpers.SharedPrefsFlag

class AnalyticsSettings(context: Context) {
    private val analyticsPreferences: SharedPreferences = context.getSharedPreferences("Analytics", Context.MODE_PRIVATE)

    fun shouldTrack(): Boolean = true

    var isTrackingEnabled: Boolean by SharedPrefsFlag(analyticsPreferences)
}
