/*
 * Contract for handling a received push message given as a string map.
 */
package no.peldero.core.push.helper

import android.content.Context

interface PushNotificationHelper {

    fun handleReceivedMessage(context: Context, data: Map<String, String>)
}
