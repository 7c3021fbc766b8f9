/*
 * Receives Firebase Cloud Messaging callbacks and forwards them to Koin-injected helpers: each
 * message's data map goes to the push notification helper, and each new token triggers device
 * registration.
 */
package no.peldero.core.push

import com.google.firebase.messaging.FirebaseMessagingService as MessagingService
import com.google.firebase.messaging.RemoteMessage
import no.peldero.core.nyheter.helpers.ProfileHelper
import no.peldero.core.push.helper.PushNotificationHelper
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FirebaseMessagingService : MessagingService(), KoinComponent {

    private val pushNotificationHelper: PushNotificationHelper by inject()
    private val profileHelper: ProfileHelper by inject()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        pushNotificationHelper.handleReceivedMessage(context = this, data = remoteMessage.data)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // The new token itself is not passed on, so registration is left entirely to the profile
        // helper.
        profileHelper.registerDeviceForPushNotifications()
    }
}
