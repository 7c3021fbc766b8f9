package no.peldero.core.nyheter.pinch

import android.content.Context
import androidx.core.content.edit
import java.util.concurrent.TimeUnit
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * When to ask for the beacon (location) consent: not after the permission was refused, and after
 * "later" only once ASK_LATER_DELAY has passed. Kept in the preferences "PINCH_REPO_PREFS".
 */
object PinchRepository : KoinComponent {

    private const val PINCH_REPO_PREFS = "PINCH_REPO_PREFS"
    private const val KEY_PERMISSION_REFUSED = "PERMISSION_REFUSED"
    private const val KEY_NEXT_ASK_TIMESTAMP = "NEXT_ASK_TIMESTAMP"

    private val ASK_LATER_DELAY = TimeUnit.DAYS.toMillis(7)

    private val prefs
        get() = get<Context>().getSharedPreferences(PINCH_REPO_PREFS, Context.MODE_PRIVATE)

    fun isTimeToAsk(): Boolean =
        !prefs.getBoolean(KEY_PERMISSION_REFUSED, false) &&
                System.currentTimeMillis() >= prefs.getLong(KEY_NEXT_ASK_TIMESTAMP, 0L)

    fun later() {
        prefs.edit { putLong(KEY_NEXT_ASK_TIMESTAMP, System.currentTimeMillis() + ASK_LATER_DELAY) }
    }

    fun setPermissionRefused(refused: Boolean) {
        prefs.edit { putBoolean(KEY_PERMISSION_REFUSED, refused) }
    }
}
