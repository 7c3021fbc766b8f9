/*
 * Picks at most one personalization suggestion to show in the news feed when the helper is
 * created, and lets callers postpone a suggestion type. The types that configuration enables form
 * a rotating queue. On construction that queue is copied into a working queue and rotated, then
 * the working queue is drained until a type passes its display check, and that type becomes
 * `suggestion`. Postponement times live in private shared preferences keyed by the type's name, so
 * they persist across instances and restarts.
 */
package no.peldero.core.nyheter.helpers.suggestions

import android.content.Context
import android.content.SharedPreferences
import java.util.Calendar
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.TimeUnit
import no.peldero.core.R
import no.peldero.core.configuration.AppConfiguration
import no.peldero.core.configuration.PersonalizationConfiguration
import no.peldero.core.configuration.UserProfileConfiguration
import no.peldero.core.configuration.supportCalendar
import no.peldero.core.configuration.supportCommunity
import no.peldero.core.configuration.supportDistricts
import no.peldero.core.configuration.supportInterests
import no.peldero.core.nyheter.core.FeedItemType
import no.peldero.core.nyheter.pojo.SuggestionItem
import no.peldero.core.userprofile.UserProfileStorage

class SuggestionsHelper(
    private val context: Context,
    private val userProfileStorage: UserProfileStorage,
    private val appConfiguration: AppConfiguration
) {

    private val userProfileConfiguration: UserProfileConfiguration by lazy { appConfiguration.userProfileConfiguration }
    private val personalizationConfiguration: PersonalizationConfiguration? by lazy { appConfiguration.personalizationConfiguration }

    /**
     * Overwritten in init by questionIdleDays converted to milliseconds; a resource value of 7
     * gives 604,800,000 ms.
     */
    private var defaultDelay = TimeUnit.DAYS.toMillis(7L)
    private var prefs: SharedPreferences = context.getSharedPreferences(SUGGESTIONS, Context.MODE_PRIVATE)

    private val queue: Queue<FeedItemType> = LinkedList<FeedItemType>()
    /**
     * Built during field initialization, before init runs, so the configured list is ready for the
     * first prepareQueues call; the list order decides which type is tried first.
     */
    private val nextQueue: Queue<FeedItemType> = LinkedList<FeedItemType>(getSupportedSuggestions())

    var suggestion: SuggestionItem? = null

    init {
        defaultDelay =
            TimeUnit.DAYS.toMillis(context.resources.getInteger(R.integer.questionIdleDays).toLong())
        prepareNextQuestion()
    }

    /**
     * Types come in the order referral, districts, interests, associations, organisers, and each
     * is added only when its flag is on. A configuration with every flag off leaves both queues
     * empty and gives no suggestion.
     */
    private fun getSupportedSuggestions() = mutableListOf<FeedItemType>().apply {
        if (userProfileConfiguration.supportReferrals)
            add(FeedItemType.REFERRAL)
        if (personalizationConfiguration.supportDistricts)
            add(FeedItemType.DISTRICTS)
        if (personalizationConfiguration.supportInterests)
            add(FeedItemType.INTERESTS)
        if (personalizationConfiguration.supportCommunity)
            add(FeedItemType.ASSOCIATIONS)
        if (personalizationConfiguration.supportCalendar)
            add(FeedItemType.ORGANISERS)
    }

    /**
     * Referrals defer entirely to ReferralsSuggestionHandler. Any other type shows only while the
     * profile holds no entries for it and the current time is past its stored postponement, which
     * defaults to 0, so a type never postponed passes the time check.
     */
    private fun isNeedShowItemType(feedItemType: FeedItemType): Boolean {
        return if (feedItemType == FeedItemType.REFERRAL)
            ReferralsSuggestionHandler(ReferralsRepository(context)).shouldDisplaySuggestion()
        else
            !isItemTypeHasValuesInProfile(feedItemType)
                    && Calendar.getInstance().timeInMillis > getNextSuggestionTime(feedItemType)
    }

    private fun getNextSuggestionTime(feedItemType: FeedItemType): Long =
        prefs.getLong(feedItemType.toString(), 0L)

    private fun prepareNextQuestion() {
        prepareQueues()
        val next = getNextQuestionItem()
        if (next != null)
            // When no type qualifies, suggestion keeps its previous value, which is null on
            // construction.
            suggestion = SuggestionItem.build(next, context)
    }

    private fun isItemTypeHasValuesInProfile(feedItemType: FeedItemType): Boolean {
        val userProfile = userProfileStorage.userProfile
        return when (feedItemType) {
            FeedItemType.INTERESTS -> userProfile.interestIds.isNotEmpty()
            FeedItemType.DISTRICTS -> userProfile.districtIds.isNotEmpty()
            FeedItemType.ASSOCIATIONS -> userProfile.communityRemoteAssociationIds.isNotEmpty()
            FeedItemType.ORGANISERS -> userProfile.calendarOrganizerIds.isNotEmpty()
            else -> false
        }
    }

    fun delayItemType(
        feedItemType: FeedItemType
    ) = delayItemTypeInt(feedItemType, defaultDelay)

    private fun delayItemTypeInt(
        feedItemType: FeedItemType,
        delay: Long
    ) = Calendar.getInstance().timeInMillis.let {
        prefs.edit().putLong(feedItemType.toString(), it + delay).apply()
    }

    private fun getNextQuestionItem(): FeedItemType? {
        val type = queue.poll() ?: return null

        // Recursion depth is bounded by the queue length, at most five types.
        return if (!isNeedShowItemType(type)) getNextQuestionItem() else type
    }


    // Rotates the next queue so another type is tried first the next time
    private fun prepareQueues() {
        queue.apply {
            clear()
            addAll(nextQueue)
        }
        nextQueue.poll()?.let { nextQueue.offer(it) }
    }

    companion object {
        const val SUGGESTIONS = "QUESTIONS"
        val TAG: String = SuggestionsHelper::class.java.simpleName
    }
}
