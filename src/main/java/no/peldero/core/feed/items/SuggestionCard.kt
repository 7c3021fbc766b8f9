/*
 * Shows one feed card that invites the user to set up interests, districts, organisers or
 * associations, or to invite friends, and picks its title, description and button texts from the
 * suggestion's type. Binding the card reports it to analytics as presented, and a referral card
 * also records an appearance. Either button postpones this suggestion type through the suggestions
 * helper, reports the choice and then calls the supplied listener. The positive button also opens
 * PersonalizationActivity in the mode that matches the type.
 */
package no.peldero.core.feed.items

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import no.peldero.core.R
import no.peldero.core.nyheter.core.FeedItemType
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.helpers.suggestions.ReferralsRepository
import no.peldero.core.nyheter.helpers.suggestions.SuggestionsHelper
import no.peldero.core.nyheter.pojo.SuggestionItem
import no.peldero.core.nyheter.ui.personalization.PersonalizationActivity
import no.peldero.core.setText
import no.peldero.core.view.ButtonMinWidthOfParent
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

class SuggestionCard(
    private val suggestion: SuggestionItem,
    private val mSuggestionsHelper: SuggestionsHelper,
    private val analyticsTrackerManager: AnalyticsTrackerManager,
    private val suggestionClickListener: () -> Unit
) : FeedCard(R.layout.feed_item_suggestion) {
    /**
     * The four text ids are fixed once, at construction, from suggestion.type. Any type not listed
     * here, CITY_PULSE among them, maps to null, and that null is what bind later passes to the
     * setText extension.
     */
    @StringRes private val titleResId: Int? = when (suggestion.type) {
        FeedItemType.INTERESTS -> R.string.interests__feed_suggestion__title
        FeedItemType.DISTRICTS -> R.string.districts__feed_suggestion__title
        FeedItemType.ORGANISERS -> R.string.calendar__feed_suggestion__title
        FeedItemType.ASSOCIATIONS -> R.string.associations__feed_suggestion__title
        FeedItemType.REFERRAL -> R.string.referral__feed_suggestion__title
        else -> null
    }

    @StringRes private val descriptionResId: Int? = when (suggestion.type) {
        FeedItemType.INTERESTS -> R.string.interests__feed_suggestion__description
        FeedItemType.DISTRICTS -> R.string.districts__feed_suggestion__description
        FeedItemType.ORGANISERS -> R.string.calendar__feed_suggestion__description
        FeedItemType.ASSOCIATIONS -> R.string.associations__feed_suggestion__description
        FeedItemType.REFERRAL -> R.string.referral__feed_suggestion__description
        else -> null
    }

    @StringRes private val positiveButtonResId: Int? = when (suggestion.type) {
        FeedItemType.INTERESTS -> R.string.interests__feed_suggestion__button_positive
        FeedItemType.DISTRICTS -> R.string.districts__feed_suggestion__button_positive
        FeedItemType.ORGANISERS -> R.string.calendar__feed_suggestion__button_positive
        FeedItemType.ASSOCIATIONS -> R.string.associations__feed_suggestion__button_positive
        FeedItemType.REFERRAL -> R.string.referral__feed_suggestion__positive_button
        else -> null
    }

    /**
     * Only REFERRAL has its own dismiss label. The other four types share the generic cancel text.
     */
    @StringRes private val negativeButtonResId: Int? = when (suggestion.type) {
        FeedItemType.INTERESTS -> R.string.core__general_action__button_cancel
        FeedItemType.DISTRICTS -> R.string.core__general_action__button_cancel
        FeedItemType.ORGANISERS -> R.string.core__general_action__button_cancel
        FeedItemType.ASSOCIATIONS -> R.string.core__general_action__button_cancel
        FeedItemType.REFERRAL -> R.string.referral__feed_suggestion__negative_button
        else -> null
    }

    /**
     * CITY_PULSE has a tracking type here but no texts or personalization mode. A card of that
     * type is therefore tracked, gets null text ids, and its positive button opens nothing.
     */
    private fun FeedItemType.toTrackingType() = when (this) {
        FeedItemType.INTERESTS -> AnalyticsConstants.FeedSuggestionType.Interests
        FeedItemType.CITY_PULSE -> AnalyticsConstants.FeedSuggestionType.CityPulse
        FeedItemType.DISTRICTS -> AnalyticsConstants.FeedSuggestionType.Districts
        FeedItemType.ORGANISERS -> AnalyticsConstants.FeedSuggestionType.EventOrganizers
        FeedItemType.ASSOCIATIONS -> AnalyticsConstants.FeedSuggestionType.Associations
        FeedItemType.REFERRAL -> AnalyticsConstants.FeedSuggestionType.InviteFriend
        else -> null
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        // This runs on every bind, so a card that is bound again after scrolling is reported as
        // presented again.
        suggestion.type.toTrackingType()?.let { analyticsTrackerManager.trackFeedSuggestionPresented(it) }

        if (suggestion.type == FeedItemType.REFERRAL) {
            // A new repository is built from the view's context on each bind, so
            // registerAppearance is called once per bind, not once per card.
            ReferralsRepository(viewHolder.itemView.context).registerAppearance()
        }

        viewHolder.itemView.findViewById<TextView>(R.id.tvTitle).setText(titleResId)

        // The description string is formatted with the app name as its only argument. When there
        // is no description id, the field is set to an empty string.
        viewHolder.itemView.findViewById<TextView>(R.id.tvDescr).text =
            descriptionResId?.let { viewHolder.itemView.context.getString(it, viewHolder.itemView.context.getString(R.string.app_name)) }
                ?: ""

        viewHolder.itemView.findViewById<Button>(R.id.btCancel).setText(negativeButtonResId)

        viewHolder.itemView.findViewById<ButtonMinWidthOfParent>(R.id.btOk).setText(positiveButtonResId)

        // Each handler works in the same order: it postpones the type (and for OK may start the
        // activity), then tracks the choice, then calls the listener.
        viewHolder.itemView.findViewById<Button>(R.id.btCancel).setOnClickListener {
            handleQuestionClick(it)
            suggestion.type.toTrackingType()?.let { analyticsTrackerManager.trackFeedSuggestionDismissed(it) }
            suggestionClickListener()
        }

        viewHolder.itemView.findViewById<ButtonMinWidthOfParent>(R.id.btOk).setOnClickListener {
            handleQuestionClick(it)
            suggestion.type.toTrackingType()?.let { analyticsTrackerManager.trackFeedSuggestionOpened(it) }
            suggestionClickListener()
        }
    }

    /**
     * Tells the two buttons apart by view id. Both paths postpone the type; only the non-cancel
     * path maps the type to a mode, so for example an ORGANISERS click on OK opens
     * Mode.ORGANIZERS.
     */
    private fun handleQuestionClick(button: View) {
        if (button.id == R.id.btCancel) {
            mSuggestionsHelper.delayItemType(suggestion.type)
        } else {
            mSuggestionsHelper.delayItemType(suggestion.type)

            val survMode = when (suggestion.type) {
                FeedItemType.INTERESTS -> PersonalizationActivity.Mode.INTERESTS
                FeedItemType.DISTRICTS -> PersonalizationActivity.Mode.DISTRICTS
                FeedItemType.ORGANISERS -> PersonalizationActivity.Mode.ORGANIZERS
                FeedItemType.ASSOCIATIONS -> PersonalizationActivity.Mode.ASSOCIATIONS
                FeedItemType.REFERRAL -> PersonalizationActivity.Mode.REFERRALS
                else -> null
            }

            // Types without a mode open nothing, but they were still postponed above.
            survMode?.let { mode ->
                startSurveyActivity(button.context, mode, PersonalizationActivity.Initiator.FEED)
            }
        }
    }

    /**
     * Mode and initiator travel as intent extras under the keys "ACTIVITY_MODE" and "INITIATOR",
     * so the receiving activity has to read exactly these keys. The context passed in is the
     * clicked button's context.
     */
    private fun startSurveyActivity(context: Context, mode: PersonalizationActivity.Mode, initiator: PersonalizationActivity.Initiator) {
        Intent(context, PersonalizationActivity::class.java).run {
            putExtra("ACTIVITY_MODE", mode)
            putExtra("INITIATOR", initiator)
            context.startActivity(this)
        }
    }
}
