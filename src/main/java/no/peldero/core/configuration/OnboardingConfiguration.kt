/*
 * Onboarding display settings: onboarding is off by default, while generic image and light status
 * bar are on.
 */
package no.peldero.core.configuration

class OnboardingConfiguration {
    var showOnboarding: Boolean = false
    var useGenericImage: Boolean = true
    var isLightStatusBar: Boolean = true
}
