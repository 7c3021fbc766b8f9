/*
 * Builds, through a Kotlin builder block, the ordered list of onboarding wizard pages and records
 * which personalization kinds are supported. Each builder call appends one Wizardable to primary
 * in call order, and all of them except notifications also set the matching support flag. The
 * secondary call collects items in a nested Secondary builder, appends one WizardableSecondary
 * page holding them, and ORs that builder's flags into the outer ones. The top-level
 * personalization function creates the builder and applies the block, and the nullable extension
 * properties read the flags for callers that may have no configuration.
 */
package no.peldero.core.configuration

import android.content.Context
import androidx.fragment.app.Fragment
import no.peldero.core.R
import no.peldero.core.nyheter.ui.personalization.PersonalizationActivity
import no.peldero.core.onboarding.notifications.OnboardingNotificationFragment
import no.peldero.core.onboarding.wizard.OnboardingSecondaryItem
import no.peldero.core.onboarding.wizard.Wizardable
import no.peldero.core.onboarding.wizard.WizardablePersonalization
import no.peldero.core.onboarding.wizard.WizardableSecondary

/**
 * The builder methods only ever set the support flags to true, never back to false.
 */
class PersonalizationConfiguration(
    private val context: Context,
) {

    /**
     * These public flags are what the nullable extension properties at the end of the file read.
     */
    var supportInterests = false
    var supportDistricts = false
    var supportCalendar = false
    var supportCommunity = false

    /**
     * Pages keep the order in which the builder methods were called; duplicates are not checked,
     * so calling interests twice adds two interests pages.
     */
    val primary = mutableListOf<Wizardable>()

    /**
     * All page texts are resolved from string resources at call time through context, and required
     * is handed to the page unchanged.
     */
    fun interests(required: Boolean = false) {
        supportInterests = true
        // context.run makes the Context the receiver, so getString can be called without a
        // qualifier.
        primary += context.run {
            WizardablePersonalization(
                mode = PersonalizationActivity.Mode.INTERESTS,
                primaryTitle = getString(R.string.interests__onboarding_page__title),
                secondaryTitle = getString(R.string.interests__onboarding_page__secondary_item_title),
                secondarySubtitle = getString(R.string.interests__onboarding_page__secondary_item_subtitle),
                requirementMessage = getString(R.string.interests__onboarding_page__requirement_message),
                required = required
            )
        }
    }

    fun districts(required: Boolean = false) {
        supportDistricts = true
        primary += context.run {
            WizardablePersonalization(
                mode = PersonalizationActivity.Mode.DISTRICTS,
                primaryTitle = getString(R.string.districts__onboarding_page__title),
                secondaryTitle = getString(R.string.districts__onboarding_page__secondary_item_title),
                secondarySubtitle = getString(R.string.districts__onboarding_page__secondary_item_subtitle),
                requirementMessage = getString(R.string.districts__onboarding_page__requirement_message),
                required = required
            )
        }
    }

    /**
     * The calendar page uses the ORGANIZERS mode.
     */
    fun calendar(required: Boolean = false) {
        supportCalendar = true
        primary += context.run {
            WizardablePersonalization(
                mode = PersonalizationActivity.Mode.ORGANIZERS,
                primaryTitle = getString(R.string.calendar__onboarding_page__title),
                secondaryTitle = getString(R.string.calendar__onboarding_page__secondary_item_title),
                secondarySubtitle = getString(R.string.calendar__onboarding_page__secondary_item_subtitle),
                requirementMessage = getString(R.string.calendar__onboarding_page__requirement_message),
                required = required
            )
        }
    }

    /**
     * The community page uses the ASSOCIATIONS mode and the associations strings.
     */
    fun community(required: Boolean = false) {
        supportCommunity = true
        primary += context.run {
            WizardablePersonalization(
                mode = PersonalizationActivity.Mode.ASSOCIATIONS,
                primaryTitle = getString(R.string.associations__onboarding_page__title),
                secondaryTitle = getString(R.string.associations__onboarding_page__secondary_item_title),
                secondarySubtitle = getString(R.string.associations__onboarding_page__secondary_item_subtitle),
                requirementMessage = getString(R.string.associations__onboarding_page__requirement_message),
                required = required
            )
        }
    }

    /**
     * Adds a page without touching any support flag, and each getFragment call creates a new
     * fragment.
     */
    fun notifications() {
        primary += object : Wizardable {
            override fun getFragment(): Fragment = OnboardingNotificationFragment.newInstance()
        }
    }

    /**
     * Runs the block on a fresh Secondary, then merges its flags and adds its items as a single
     * page.
     */
    fun secondary(lambda: Secondary.() -> Unit) {
        val secondary = Secondary(context).apply(lambda)
        // The OR keeps flags already set by primary calls. For example, districts() followed by an
        // empty secondary block leaves supportDistricts true.
        supportDistricts = supportDistricts || secondary.supportDistricts
        supportInterests = supportInterests || secondary.supportInterests
        supportCommunity = supportCommunity || secondary.supportCommunity
        supportCalendar = supportCalendar || secondary.supportCalendar
        // Exactly one page is added per secondary call, even when the block added no items, in
        // which case the page receives an empty list.
        primary += WizardableSecondary(secondary.secondary)
    }

    /**
     * Items here carry only a mode, a title and a subtitle, with no required flag or requirement
     * message, and they reuse the secondary_item strings of the matching primary pages.
     */
    class Secondary(
        private val context: Context,
    ) {

        /**
         * Items keep the order of the calls inside the block.
         */
        val secondary = arrayListOf<OnboardingSecondaryItem>()

        var supportInterests = false

        var supportDistricts = false

        var supportCalendar = false

        var supportCommunity = false

        fun interests() {
            supportInterests = true
            secondary += context.run {
                OnboardingSecondaryItem(
                    mode = PersonalizationActivity.Mode.INTERESTS,
                    title = getString(R.string.interests__onboarding_page__secondary_item_title),
                    subtitle = getString(R.string.interests__onboarding_page__secondary_item_subtitle)
                )
            }
        }

        fun districts() {
            supportDistricts = true
            secondary += context.run {
                OnboardingSecondaryItem(
                    mode = PersonalizationActivity.Mode.DISTRICTS,
                    title = getString(R.string.districts__onboarding_page__secondary_item_title),
                    subtitle = getString(R.string.districts__onboarding_page__secondary_item_subtitle)
                )
            }
        }

        fun calendar() {
            supportCalendar = true
            secondary += context.run {
                OnboardingSecondaryItem(
                    mode = PersonalizationActivity.Mode.ORGANIZERS,
                    title = getString(R.string.calendar__onboarding_page__secondary_item_title),
                    subtitle = getString(R.string.calendar__onboarding_page__secondary_item_subtitle)
                )
            }
        }

        fun community() {
            supportCommunity = true
            secondary += context.run {
                OnboardingSecondaryItem(
                    mode = PersonalizationActivity.Mode.ASSOCIATIONS,
                    title = getString(R.string.associations__onboarding_page__secondary_item_title),
                    subtitle = getString(R.string.associations__onboarding_page__secondary_item_subtitle)
                )
            }
        }
    }
}

/**
 * For example, personalization(context) { interests(required = true); secondary { calendar() } }
 * yields two pages and sets supportInterests and supportCalendar.
 */
fun personalization(
    context: Context,
    lambda: PersonalizationConfiguration.() -> Unit
) = PersonalizationConfiguration(context).apply(lambda)

/**
 * On a null receiver this and the three properties below return false, so callers can test support
 * without a null check.
 */
val PersonalizationConfiguration?.supportInterests: Boolean
    get() = this?.supportInterests ?: false

val PersonalizationConfiguration?.supportDistricts: Boolean
    get() = this?.supportDistricts ?: false

val PersonalizationConfiguration?.supportCalendar: Boolean
    get() = this?.supportCalendar ?: false

val PersonalizationConfiguration?.supportCommunity: Boolean
    get() = this?.supportCommunity ?: false
