/*
 * Renders one traffic message row in a Groupie list from a TrafficMessageSubItemModel. bind finds
 * each view in the row, shows it only when its model field is non-null and hides it otherwise, and
 * loads the optional icon through Coil. The location text gets a first-line indent only when an
 * icon sits beside it. A validity line appears when either end of the range is set, a tap hands
 * the row's SubItem to clickListener, and isFirst hides the divider.
 */
package no.peldero.core.citypulse.ui.items

import android.content.Context
import android.text.SpannableString
import android.text.style.LeadingMarginSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.imageLoader
import coil.request.ImageRequest
import com.xwray.groupie.Item
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import no.peldero.core.DateTimeUtils
import no.peldero.core.R
import no.peldero.core.gone
import no.peldero.core.visible
import no.peldero.core.citypulse.dto.SubItem
import no.peldero.core.onboarding.secondary.GroupieItem

class CityPulseTrafficMessagesSubItem(
  private val itemModel: TrafficMessageSubItemModel,
  private val isFirst: Boolean = false,
  val clickListener: (context: Context, item: SubItem) -> Unit
) :
  GroupieItem(
    R.layout.city_pulse_subitem_traffic_messages
  ) {

  companion object {
    /**
     * Day.month.two-digit-year followed by 24-hour time, used for both ends of the validity range.
     */
    private const val DEFAULT_DATE_FORMAT = "dd.MM.yy, HH:mm"
    private const val DIVIDER = "—"
  }

  /**
   * Any two traffic rows count as the same item, so DiffUtil updates them in place and leaves the
   * rebind decision to hasSameContentAs.
   */
  override fun isSameAs(other: Item<*>): Boolean =
    other is CityPulseTrafficMessagesSubItem

  override fun hasSameContentAs(other: Item<*>): Boolean =
    (other as CityPulseTrafficMessagesSubItem).itemModel == this.itemModel

  /**
   * Wraps the text in a span covering all of it; only the first line is shifted by marginFirstLine
   * pixels, and later lines get marginNextLines.
   */
  private fun createIndentedText(text: String, marginFirstLine: Int, marginNextLines: Int = 0): SpannableString {
    val result = SpannableString(text)
    result.setSpan(
        LeadingMarginSpan.Standard(marginFirstLine, marginNextLines),
        0,
        text.length,
        0
    )
    return result
  }

  override fun bind(viewHolder: GroupieViewHolder, position: Int) {
    viewHolder.itemView.run {
      with(itemModel) {
        // Every view is set visible or gone on each bind, because a recycled row keeps the
        // visibility left by the item it showed before.
        icon?.let {
          viewHolder.itemView.findViewById<ImageView>(R.id.trafficIcon).apply {
            visible(this)
            context.imageLoader.enqueue(
              ImageRequest.Builder(context)
                .data(it)
                .target(this)
                .build()
            )
          }
        } ?: gone(viewHolder.itemView.findViewById(R.id.trafficIcon))

        locationDescriptor?.let {
          viewHolder.itemView.findViewById<TextView>(R.id.messageTextView).apply {
            visible(this)
            // First line is indented by 26dp to make room for the icon
            val indentation = itemModel.icon?.run {
              val density = context.resources.displayMetrics.density
              (26 * density).toInt()
            } ?: 0
            text = createIndentedText(it, indentation)
          }
        } ?: gone(viewHolder.itemView.findViewById(R.id.messageTextView))

        description?.let {
          viewHolder.itemView.findViewById<TextView>(R.id.descriptionTextView).apply {
            visible(this)
            text = it
          }
        } ?: gone(viewHolder.itemView.findViewById(R.id.descriptionTextView))

        // Shown when at least one end is set, with both ends joined as start, dash, end.
        if(validityStart != null || validityEnd != null)  {
          val dateTimeStart = DateTimeUtils.formatDateObjectTo(validityStart, DEFAULT_DATE_FORMAT)
          val dateTimeEnd = DateTimeUtils.formatDateObjectTo(validityEnd, DEFAULT_DATE_FORMAT)
          viewHolder.itemView.findViewById<TextView>(R.id.dateTimeTextView).apply {
            visible(this)
            text = "$dateTimeStart $DIVIDER $dateTimeEnd"
          }
        } else gone(viewHolder.itemView.findViewById(R.id.dateTimeTextView))

        viewHolder.itemView.setOnClickListener {
          clickListener(context, itemModel.item)
        }
        findViewById<View>(R.id.divider)
          .also {
            it.visibility = if (isFirst) View.GONE else View.VISIBLE
          }
      }
    }

  }
}
