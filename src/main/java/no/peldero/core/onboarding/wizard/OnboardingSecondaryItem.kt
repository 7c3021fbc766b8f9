/*
 * A parcelable onboarding entry for one personalization mode; itemTitle and itemSubtitle just
 * return title and subtitle.
 */
package no.peldero.core.onboarding.wizard

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import no.peldero.core.nyheter.ui.personalization.PersonalizationActivity

@Parcelize
class OnboardingSecondaryItem(
    val mode: PersonalizationActivity.Mode,
    val title: String,
    val subtitle: String
) : Parcelable {

    val itemTitle get() = title
    val itemSubtitle get() = subtitle
}
