package no.peldero.external.secureStorage

import android.content.Context
import android.content.SharedPreferences
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Key-value store of the app's protected flags, in the plain app-private preferences
 * "SecurePreferencesPlain" (not encrypted). Needs Koin to be started.
 */
object SecurePreferences : KoinComponent {

    private const val PREFS_NAME = "SecurePreferencesPlain"

    private val prefs: SharedPreferences
        get() = get<Context>().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getBooleanValue(key: String, defaultValue: Boolean): Boolean =
        prefs.getBoolean(key, defaultValue)

    /**
     * Written synchronously; throws SecureStorageException when the value could not be stored.
     */
    @Throws(SecureStorageException::class)
    fun setValue(key: String, value: Boolean) {
        if (!prefs.edit().putBoolean(key, value).commit()) {
            throw SecureStorageException("Could not store $key")
        }
    }
}
