/*
 * Declares how the onboarding-completed flag is written and read locally.
 */
package no.peldero.core.onboarding

interface LocalParamsStorage {
    fun setOnboardingCompleted()

    fun isOnboardingCompleted(): Boolean
}
