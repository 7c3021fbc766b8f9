package no.peldero.core.onboarding

import no.peldero.external.secureStorage.SecurePreferences
import no.peldero.external.secureStorage.SecureStorageException

object OnboardingRepository {

    /**
     * Class.toString() includes the "class " prefix, giving "class
     * no.peldero.core.onboarding.OnboardingRepository.isOnboardingCompleted"; moving or renaming
     * the object changes the key.
     */
    private val IS_ONBOARDING_COMPLETED = OnboardingRepository::class.java.toString() + ".isOnboardingCompleted"

    /**
     * Returns false when nothing is stored.
     */
    fun isOnboardingCompleted() = SecurePreferences.getBooleanValue(IS_ONBOARDING_COMPLETED, false)

    @Throws(SecureStorageException::class)
    fun setOnboardingCompleted(value: Boolean) {
        SecurePreferences.setValue(IS_ONBOARDING_COMPLETED, value)
    }
}
