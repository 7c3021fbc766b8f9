/*
 * Renders one subitem as a text row: an HTML message whose links open in the in-app web activity,
 * an optional creation date, a divider on every row but the first, and an optional call-to-action
 * button. Taps on the button go to the caller's clickListener, which receives the context and the
 * subitem. For list diffing, all text rows share one identity, and content is compared by subitem
 * and isFirst only.
 */
package no.peldero.core.citypulse.ui.items

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View

import com.xwray.groupie.Item
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import kotlinx.android.synthetic.main.city_pulse_subitem_text.view.*

import no.peldero.core.DateTimeUtils
import no.peldero.core.R
import no.peldero.core.citypulse.dto.SubItem
import no.peldero.core.nyheter.ui.AppWebActivity
import no.peldero.core.onboarding.secondary.GroupieItem

class CityPulseTextSubItem(
  val item: SubItem,
  private val isFirst: Boolean = false,
  private val showUpdateDate: Boolean,
  private val clickListener: (Context, SubItem) -> Unit
) : GroupieItem(R.layout.city_pulse_subitem_text) {

  override fun bind(viewHolder: GroupieViewHolder, position: Int) {
    viewHolder.itemView.apply {
      with(messageTextView) {
        // Links only respond to taps when this movement method is set. A null message is formatted
        // as an empty string.
        movementMethod = LinkMovementMethod.getInstance()
        text = SpannableFormatter.htmlWithClickListener(item.message.orEmpty()) { _, url ->
          AppWebActivity.open(context, url)
        }
      }
      datetimeTextView.apply {
        visibility = if (showUpdateDate) View.VISIBLE else View.GONE
        // The date text is filled in even when the view is hidden.
        text = DateTimeUtils.dateToText(context, item.createdAt)
      }
      divider.visibility = if (!isFirst) View.VISIBLE else View.GONE

      cta.apply {
        val ctaUrl = item.ctaUrl
        val ctaText = item.ctaText
        // A null ctaVisible counts as false. For example, ctaVisible true with a non-empty text
        // but a null URL still hides the button.
        visibility = if (item.ctaVisible == true && !ctaText.isNullOrEmpty() && !ctaUrl.isNullOrEmpty()) View.VISIBLE else View.GONE
        text = item.ctaText
        // The listener is attached even when the button is gone.
        setOnClickListener { clickListener(context, item) }
      }
    }
  }

  override fun isSameAs(other: Item<*>) = other is CityPulseTextSubItem
  override fun hasSameContentAs(other: Item<*>) =
    other is CityPulseTextSubItem && other.item == item && other.isFirst == isFirst

}
