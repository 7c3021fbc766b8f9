/*
 * Wraps one push notification id string with data class value equality.
 */
package no.peldero.core.nyheter.pojo

data class PushNotificationViews(
        var pushNotificationId: String
)
