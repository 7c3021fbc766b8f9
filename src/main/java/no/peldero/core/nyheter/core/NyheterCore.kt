package no.peldero.core.nyheter.core

import android.content.Context
import android.os.Build
import androidx.core.content.edit
import java.util.UUID
import no.peldero.core.configuration.AppConfiguration
import no.peldero.core.nyheter.pojo.Device
import no.peldero.core.userprofile.env.EnvironmentRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * The identity this installation presents to the backend. Needs Koin to be started.
 */
object NyheterCore : KoinComponent {

    private const val PREFS = "NyheterCore"
    private const val KEY_DEVICE_ID = "DEVICE_ID"

    /**
     * One instance per process, so a token set on it stays for later calls.
     */
    private val sharedDevice by lazy { Device() }

    private val storedDeviceId: String by lazy {
        val prefs = get<Context>().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit(commit = true) { putString(KEY_DEVICE_ID, it) }
        }
    }

    @JvmStatic
    fun getDevice(): Device? = sharedDevice

    /**
     * A random id made on first use and kept in the app's preferences, so it stays the same until
     * the app data is cleared.
     */
    @JvmStatic
    fun getDeviceId(): String = storedDeviceId

    /**
     * The custom token chosen in the environment settings ("Env" preferences) when one is set,
     * otherwise the configured one; empty when neither exists.
     */
    @JvmStatic
    fun getNewspaperToken(): String =
        get<EnvironmentRepository>().customNewspaperToken?.takeIf { it.isNotEmpty() }
            ?: get<AppConfiguration>().secureConfiguration.newsPaperToken
            ?: ""

    /**
     * For example "no.tumedia.newsapp/3.6.0 (Android 14; Pixel 7)".
     */
    @JvmStatic
    fun getAppUserAgent(): String {
        val context = get<Context>()
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        return "${get<AppConfiguration>().applicationID}/$versionName (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
    }
}
