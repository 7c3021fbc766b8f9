/*
 * Builds feed cards that carry a title, a description and two button labels for a given feed type,
 * with texts taken from Android string resources. The companion build function picks the texts by
 * FeedItemType. The init block then copies that type into the inherited FeedItem state and sets
 * the card's view to ONBOARDING_QUESTION. Equality and hashing use only the six constructor
 * values, so two suggestions with the same type and texts compare equal whatever else FeedItem
 * holds.
 */
package no.peldero.core.nyheter.pojo

import android.content.Context
import no.peldero.core.R
import no.peldero.core.nyheter.core.FeedItemType
import no.peldero.core.nyheter.core.FeedItemView

data class SuggestionItem(
  val title: String,
  val description: String,
  val okButton: String,
  val cancelButton: String,
  val position: SuggestionPosition,
  val feedItemType: FeedItemType
) : FeedItem(), Cloneable {

  /**
   * Runs on every construction, including copy(), so the inherited type always follows
   * feedItemType and view is always ONBOARDING_QUESTION.
   */
  init {
    type = feedItemType
    view = FeedItemView.ONBOARDING_QUESTION
  }

  /**
   * Delegates to FeedItem's clone and makes it public; the result is typed Any, so callers must
   * cast it back.
   */
  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super<FeedItem>.clone()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SuggestionItem) return false

    if (title != other.title) return false
    if (description != other.description) return false
    if (okButton != other.okButton) return false
    if (cancelButton != other.cancelButton) return false
    if (position != other.position) return false
    if (feedItemType != other.feedItemType) return false

    return true
  }

  /**
   * Combines the same six values that equals compares, each step multiplying by 31, so items that
   * are equal also hash alike.
   */
  override fun hashCode(): Int {
    var result = title.hashCode()
    result = 31 * result + description.hashCode()
    result = 31 * result + okButton.hashCode()
    result = 31 * result + cancelButton.hashCode()
    result = 31 * result + position.hashCode()
    result = 31 * result + feedItemType.hashCode()
    return result
  }

  companion object {
    /**
     * A Context is needed to resolve the strings, so the texts follow the resources active at the
     * time of the call; every branch uses SuggestionPosition.Exact(0).
     */
    fun build(feedItemType: FeedItemType, context: Context): SuggestionItem {
      val title: String
      val description: String
      val okButton: String
      val cancelButton: String
      val position: SuggestionPosition
      when (feedItemType) {
        FeedItemType.DISTRICTS -> {
          title = context.getString(R.string.districts__feed_suggestion__title)
          description = context.getString(R.string.districts__feed_suggestion__description)
          okButton = context.getString(R.string.districts__feed_suggestion__button_positive)
          // The first four types share the general cancel label, while REFERRAL uses its own
          // negative button text.
          cancelButton = context.getString(R.string.core__general_action__button_cancel)
          position = SuggestionPosition.Exact(0)
        }
        FeedItemType.ORGANISERS -> {
          title = context.getString(R.string.calendar__feed_suggestion__title)
          description = context.getString(R.string.calendar__feed_suggestion__description)
          okButton = context.getString(R.string.calendar__feed_suggestion__button_positive)
          cancelButton = context.getString(R.string.core__general_action__button_cancel)
          position = SuggestionPosition.Exact(0)
        }
        FeedItemType.INTERESTS -> {
          title = context.getString(R.string.interests__feed_suggestion__title)
          description = context.getString(R.string.interests__feed_suggestion__description)
          okButton = context.getString(R.string.interests__feed_suggestion__button_positive)
          cancelButton = context.getString(R.string.core__general_action__button_cancel)
          position = SuggestionPosition.Exact(0)
        }
        FeedItemType.ASSOCIATIONS -> {
          title = context.getString(R.string.associations__feed_suggestion__title)
          description = context.getString(R.string.associations__feed_suggestion__description)
          okButton = context.getString(R.string.associations__feed_suggestion__button_positive)
          cancelButton = context.getString(R.string.core__general_action__button_cancel)
          position = SuggestionPosition.Exact(0)
        }
        FeedItemType.REFERRAL -> {
          title = context.getString(R.string.referral__feed_suggestion__title)
          description = context.getString(R.string.referral__feed_suggestion__description)
          okButton = context.getString(R.string.referral__feed_suggestion__positive_button)
          cancelButton = context.getString(R.string.referral__feed_suggestion__negative_button)
          position = SuggestionPosition.Exact(0)
        }
        else -> {
          title = "not initialized"
          description = "description"
          okButton = context.getString(android.R.string.ok)
          cancelButton = context.getString(android.R.string.cancel)
          position = SuggestionPosition.Exact(0)
        }
      }

      return SuggestionItem(title, description, okButton, cancelButton, position, feedItemType)
    }
  }
}
