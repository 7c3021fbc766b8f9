package no.peldero.core.nyheter.ui.personalization

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.pojo.PersonalizationItem
import no.peldero.core.nyheter.pojo.UserProfile
import rx.Observable

/**
 * Topic delegate with no data source: subscribing to data fails at once with a "NoOp" error. Its
 * profile is null and its screen name is Unknown.
 */
object NoOpTopicDelegate : TopicDelegate {
    /**
     * As this is a singleton, this one selection set is shared by every user of NoOpTopicDelegate.
     */
    override val selectedItemsIds: MutableSet<Long> = LinkedHashSet()
    override val analyticsScreenName: AnalyticsConstants.ScreenName = AnalyticsConstants.ScreenName.Unknown
    override val data: Observable<MutableList<PersonalizationItem>> = Observable.error(Throwable("NoOp"))
    override val userProfile: UserProfile? = null
}
