/*
 * Keeps the onboarding-completed flag in a private SharedPreferences file. When that file has no
 * value yet, reads fall back to the secure-storage flag from OnboardingRepository, and writes go
 * only to the file.
 */
package no.peldero.core.onboarding

import android.content.Context
import androidx.core.content.edit

class LocalParamsStorageImpl(val context: Context) : LocalParamsStorage {
    private companion object {
        private const val LOCAL_PARAMS_PREFERENCES = "LocalParamsPreferences"
        private const val IS_ONBOARDING_COMPLETED = "isOnboardingCompleted"
    }

    override fun setOnboardingCompleted() {
        val sharedPreferences = context.getSharedPreferences(
            LOCAL_PARAMS_PREFERENCES,
            Context.MODE_PRIVATE
        )
        sharedPreferences.edit {
            putBoolean(IS_ONBOARDING_COMPLETED, true)
        }
    }

    override fun isOnboardingCompleted(): Boolean {
        val isCompleted = OnboardingRepository.isOnboardingCompleted()
        val sharedPreferences = context.getSharedPreferences(
            LOCAL_PARAMS_PREFERENCES,
            Context.MODE_PRIVATE
        )
        // A value stored here always wins over the fallback, but the secure flag is still read on
        // every call before the file is checked.
        return sharedPreferences.getBoolean(IS_ONBOARDING_COMPLETED, isCompleted)
    }
}
