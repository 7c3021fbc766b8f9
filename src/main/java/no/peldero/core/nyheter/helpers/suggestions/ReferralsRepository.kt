/*
 * Keeps the startup counter and two timestamps in a private SharedPreferences file. Each write
 * goes through edit {}, which applies the change.
 */
package no.peldero.core.nyheter.helpers.suggestions

import android.annotation.SuppressLint
import android.content.Context
import androidx.core.content.edit

@SuppressLint("ApplySharedPref")
class ReferralsRepository(context: Context) : IReferralsRepository {

  companion object {
    const val REFERRALS_REPO_PREFS = "REFERRALS_REPO_PREFS"

    const val KEY_STARTUP_COUNT = "STARTUP_COUNT"
    const val KEY_INSTALL_TIMESTAMP = "INSTALL_TIMESTAMP"
    const val KEY_LAST_APPEARANCE = "LAST_APPEARANCE"
  }

  private val sharedPreferences = context.getSharedPreferences(REFERRALS_REPO_PREFS, Context.MODE_PRIVATE)

  override fun getApplicationStartupCount(): Int {
    return sharedPreferences.getInt(KEY_STARTUP_COUNT, 0)
  }

  override fun bumpApplicationStartupCount() {
    // The first bump after install reads the default 0 and stores 1, which
    // ReferralsSuggestionHandler treats as the first start.
    sharedPreferences.edit {
      putInt(KEY_STARTUP_COUNT, getApplicationStartupCount() + 1)
    }
  }



  override fun getApplicationInstallTimestamp(): Long {
    // Until registerApplicationInstall has run, this returns the current time instead of a stored
    // one.
    return sharedPreferences.getLong(KEY_INSTALL_TIMESTAMP, System.currentTimeMillis())
  }

  override fun registerApplicationInstall() {
    // The contains check keeps the first recorded install time, so repeated calls do not overwrite
    // it.
    if (!sharedPreferences.contains(KEY_INSTALL_TIMESTAMP)) {
      sharedPreferences.edit {
        putLong(KEY_INSTALL_TIMESTAMP, System.currentTimeMillis())
      }
    }
  }



  override fun getLastAppearanceTimestamp(): Long {
    // A default of 0 means no appearance is recorded, so the elapsed time since it is always
    // larger than any delay.
    return sharedPreferences.getLong(KEY_LAST_APPEARANCE, 0L)
  }

  override fun registerAppearance() {
    sharedPreferences.edit {
      putLong(KEY_LAST_APPEARANCE, System.currentTimeMillis())
    }
  }

}
