/*
 * Serves the interests topic list from api.interests, starting from the profile's interest ids as
 * the selection.
 */
package no.peldero.core.nyheter.ui.personalization

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.network.NetworkApi
import no.peldero.core.nyheter.pojo.UserProfile

class InterestsDelegate(
    val api: NetworkApi,
    val initiator: PersonalizationActivity.Initiator?,
    override val userProfile: UserProfile?
) : BasePersonalizationDelegate(api.interests) {
    /**
     * With no profile, or no interest ids, selection starts as a new empty LinkedHashSet.
     */
    override val selectedItemsIds: MutableSet<Long> = userProfile?.interestIds ?: LinkedHashSet()

    override val analyticsScreenName: AnalyticsConstants.ScreenName =
        when (this.initiator) {
            // ONBOARDING and SECONDARY map to OnboardingInterests. MENU, FEED or a null initiator
            // map to InterestsSelector.
            PersonalizationActivity.Initiator.ONBOARDING,
            PersonalizationActivity.Initiator.SECONDARY -> AnalyticsConstants.ScreenName.OnboardingInterests
            else -> AnalyticsConstants.ScreenName.InterestsSelector
        }
}
