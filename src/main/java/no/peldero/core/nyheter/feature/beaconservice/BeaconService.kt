/*
 * Describes a service that can be started and stopped, exposes a dashboard URL, takes a messaging
 * id and declares the runtime permissions it needs, together with the request id used to ask for
 * them.
 */
package no.peldero.core.nyheter.feature.beaconservice

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

interface BeaconService {

    val isStarted: Boolean
    val dashboardUrl: String?

    val permissionsRequestId: Int
    val permissions: Array<String>

    fun start()
    fun stop()

    fun setMessagingId(messagingId: String?)

    /**
     * Stops at the first permission that is not granted; an empty permissions array returns true
     * because the loop never runs.
     */
    fun hasAllPermissions(context: Context): Boolean {
        permissions.forEach { if (!isPermissionGranted(context, it)) return false }
        return true
    }

    private fun isPermissionGranted(context: Context, permission: String): Boolean {
        val result = ContextCompat.checkSelfPermission(context, permission)
        return result == PackageManager.PERMISSION_GRANTED
    }
}
