package no.peldero.core.nyheter.ui.personalization.notifications

/**
 * Where the push setting is shown: the user profile or the onboarding wizard.
 */
enum class Origin {
    Profile, Onboarding
}
