/*
 * Lists push categories, each with a string value used for lookup, and maps each category to an
 * analytics push notification type.
 */
package no.peldero.core.push.model

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants

enum class PushItemType(val value: String) {
    Editorial("editorial"),
    Calendar("calendar"),
    Community("community"),
    CityPulse("city_pulse"),
    FluxLoop("fluxloop"),
    AutomatedRSS("automated_rss");

    companion object {
        /**
         * Returns null for an unknown or null value. For example, "city_pulse" gives CityPulse,
         * but "CityPulse" gives null.
         */
        fun fromValue(value: String?) = values().find { it.value == value }
        /**
         * Because this when is exhaustive, a new constant will not compile until it is mapped
         * here.
         */
        fun PushItemType.toPushNotificationType() = when (this) {
            Editorial -> AnalyticsConstants.PushNotificationType.Manual
            Calendar -> AnalyticsConstants.PushNotificationType.NewEvent
            Community -> AnalyticsConstants.PushNotificationType.CommunityNewArticle
            CityPulse -> AnalyticsConstants.PushNotificationType.CityPulse
            FluxLoop -> AnalyticsConstants.PushNotificationType.FluxLoop
            AutomatedRSS -> AnalyticsConstants.PushNotificationType.AutomatedRSS
        }
    }
}
