/*
 * Asks Firebase Messaging for the push token asynchronously. On success it stores the token on the
 * device from NyheterCore and sends that device through networkApi.putDevice. A failed token task
 * is logged and nothing is sent.
 */
package no.peldero.core.nyheter.helpers

import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import no.peldero.core.nyheter.core.NyheterCore
import no.peldero.core.nyheter.network.NetworkApi

class ProfileHelper(private val networkApi: NetworkApi) {

  private val TAG = "ProfileHelper"

  fun registerDeviceForPushNotifications() {
    FirebaseMessaging
        .getInstance().token
        .addOnCompleteListener { task ->
          if (!task.isSuccessful) {
            Log.w("FIR", "getInstanceId failed", task.exception)
            return@addOnCompleteListener
          }

          val newToken = task.result
          Log.d("FIR", "register device with token: $newToken")
          registerDeviceForPushNotifications(newToken)
        }
  }

  /**
   * When getDevice returns null, no token is stored and null is passed to putDevice; success and
   * error results are both discarded.
   */
  private fun registerDeviceForPushNotifications(newToken: String?) {
    var device = NyheterCore.getDevice()
    if (device != null) {
      device.token = newToken
    }
    networkApi.putDevice(device)
        .subscribe({ },
            { })
  }

}
