package no.peldero.core.onboarding.wizard

import androidx.fragment.app.Fragment
import no.peldero.core.onboarding.secondary.SecondaryPageFragment

/**
 * One page listing further topics; each item opens its own selection screen.
 */
class WizardableSecondary(private val items: ArrayList<OnboardingSecondaryItem>) : Wizardable {

    override fun getFragment(): Fragment = SecondaryPageFragment.newInstance(items)
}
