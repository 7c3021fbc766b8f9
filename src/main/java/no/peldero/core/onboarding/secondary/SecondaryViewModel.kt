/*
 * Builds the secondary page's row list: a title row first, then one row per wizard item. Each row
 * is marked with whether the stored user profile already holds ids for that item's mode.
 */
package no.peldero.core.onboarding.secondary

import androidx.lifecycle.ViewModel
import no.peldero.core.nyheter.ui.personalization.PersonalizationActivity.Mode
import no.peldero.core.onboarding.wizard.OnboardingSecondaryItem
import no.peldero.core.userprofile.UserProfileStorage

class SecondaryViewModel(private val storage: UserProfileStorage) : ViewModel() {

    /**
     * The profile is read afresh on each call. Modes outside the four listed, and empty id
     * collections, give false; for example, INTERESTS with no interest ids shows the chevron.
     */
    private fun hasSelections(activityMode: Mode): Boolean {
        val userProfile = storage.userProfile
        return when (activityMode) {
            Mode.ORGANIZERS -> userProfile.calendarOrganizerIds.any()
            Mode.INTERESTS -> userProfile.interestIds.any()
            Mode.DISTRICTS -> userProfile.districtIds.any()
            Mode.ASSOCIATIONS -> userProfile.communityRemoteAssociationIds.any()
            else -> false
        }
    }

    fun getItems(title: CharSequence, items: List<OnboardingSecondaryItem>): List<GroupieItem> {

        return listOf(SecondaryPageTitleItem(title)) + items.map {
            SecondaryPageItem(
                item = OnboardingSecondaryUIItem(
                    mode = it.mode,
                    title = it.itemTitle,
                    subtitle = it.itemSubtitle,
                    hasSelections = hasSelections(it.mode)
                )
            )
        }
    }
}
