package no.peldero.core

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for location permissions on behalf of [activity], which passes its permission results to
 * processRequestPermissionResult and calls processAppSettingsActivityResult from onStart. Whatever
 * [onPermissionResult] returns is ignored.
 *
 * "All" permissions include background location from Android 10 on. Background access that the
 * dialog did not grant is left to the app's system settings screen, the only place Android 11
 * and later offer it; the outcome is checked when the user comes back.
 */
class LocationPermissionHelper(
    private val activity: Activity,
    private val onPermissionResult: (Boolean) -> Any? = {}
) {

    private var isWaitingForAppSettings = false

    val hasForegroundPermission: Boolean
        get() = isGranted(Manifest.permission.ACCESS_FINE_LOCATION)

    val hasAllPermissions: Boolean
        get() = hasForegroundPermission &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                        isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION))

    /**
     * The result goes to onRequestPermissionsResult with [requestCode]; the listener is not called.
     */
    fun requestForegroundPermission(requestCode: Int) {
        ActivityCompat.requestPermissions(activity, FOREGROUND_PERMISSIONS, requestCode)
    }

    fun requestPermissions() {
        when {
            hasAllPermissions -> onPermissionResult(true)
            hasForegroundPermission -> openAppSettings()
            // Android 10 still lets the dialog grant background access together with foreground.
            Build.VERSION.SDK_INT == Build.VERSION_CODES.Q -> ActivityCompat.requestPermissions(
                activity,
                FOREGROUND_PERMISSIONS + Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                REQUEST_CODE
            )
            else -> ActivityCompat.requestPermissions(activity, FOREGROUND_PERMISSIONS, REQUEST_CODE)
        }
    }

    /**
     * Results of other request codes are ignored.
     */
    fun processRequestPermissionResult(requestCode: Int) {
        if (requestCode != REQUEST_CODE) return
        when {
            hasAllPermissions -> onPermissionResult(true)
            hasForegroundPermission -> openAppSettings()
            else -> onPermissionResult(false)
        }
    }

    /**
     * Calls [onResult] only when the app settings screen was opened by this helper, once per
     * opening.
     */
    fun processAppSettingsActivityResult(onResult: (Boolean) -> Unit) {
        if (!isWaitingForAppSettings) return
        isWaitingForAppSettings = false
        onResult(hasAllPermissions)
    }

    private fun openAppSettings() {
        isWaitingForAppSettings = true
        activity.startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.packageName, null)
            )
        )
    }

    private fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    companion object {
        private const val REQUEST_CODE = 2000

        private val FOREGROUND_PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }
}
