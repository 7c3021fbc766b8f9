package no.peldero.core.nyheter.ui.personalization

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.pojo.PersonalizationItem
import no.peldero.core.nyheter.pojo.UserProfile
import rx.Observable

/**
 * What the selection screen needs for one kind of topic: the topics, the ids chosen so far and the
 * screen name to report.
 */
interface TopicDelegate {
    val data: Observable<MutableList<PersonalizationItem>>
    val selectedItemsIds: MutableSet<Long>
    val analyticsScreenName: AnalyticsConstants.ScreenName
    val userProfile: UserProfile?
}
