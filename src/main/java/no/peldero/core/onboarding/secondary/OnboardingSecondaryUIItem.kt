/*
 * Display data for one secondary row. hasSelections picks a checkmark over the chevron icon.
 */
package no.peldero.core.onboarding.secondary

import no.peldero.core.nyheter.ui.personalization.PersonalizationActivity

data class OnboardingSecondaryUIItem(
    val mode: PersonalizationActivity.Mode,
    val title: CharSequence,
    val subtitle: CharSequence,
    val hasSelections: Boolean = false
)
