package no.peldero.core.onboarding.wizard

import androidx.fragment.app.Fragment
import no.peldero.core.nyheter.ui.personalization.PersonalizationActivity
import no.peldero.core.nyheter.ui.personalization.PersonalizationFragment

/**
 * A topic page of the wizard; [pageTitle] is the [primaryTitle] it was built with, shown as the
 * list header. When [required], the wizard goes on only once something is chosen.
 */
class WizardablePersonalization(
    val mode: PersonalizationActivity.Mode,
    primaryTitle: String,
    val secondaryTitle: String,
    val secondarySubtitle: String,
    val requirementMessage: String,
    val required: Boolean
) : Wizardable {

    val pageTitle = primaryTitle

    override fun getFragment(): Fragment =
        PersonalizationFragment.newInstance("Onboarding", mode, PersonalizationActivity.Initiator.ONBOARDING)
}
