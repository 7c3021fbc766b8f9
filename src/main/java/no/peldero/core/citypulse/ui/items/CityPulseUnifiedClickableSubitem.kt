/*
 * Binds a clickable row from a UnifiedSubItemModel into a Groupie list, copying its key, value and
 * units strings into their text views as they are. A tap passes the view's context and the model's
 * SubItem to clickListener, and isFirst hides the row's divider.
 */
package no.peldero.core.citypulse.ui.items

import android.content.Context
import android.view.View
import android.widget.TextView
import com.xwray.groupie.Item
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import no.peldero.core.R
import no.peldero.core.citypulse.dto.SubItem
import no.peldero.core.onboarding.secondary.GroupieItem

class CityPulseUnifiedClickableSubitem(
  private val itemModel: UnifiedSubItemModel,
  private val isFirst: Boolean = false,
  val clickListener: (context: Context, item: SubItem) -> Unit
) : GroupieItem(
  R.layout.city_pulse_subitem_unified
) {

  /**
   * Any two of these rows count as the same item, and hasSameContentAs then compares models by
   * equality to decide whether to rebind.
   */
  override fun isSameAs(other: Item<*>): Boolean = other is
      CityPulseUnifiedClickableSubitem

  override fun hasSameContentAs(other: Item<*>): Boolean =
    (other as CityPulseUnifiedClickableSubitem).itemModel == this.itemModel

  override fun bind(viewHolder: GroupieViewHolder, position: Int) {
    viewHolder.itemView.run {
      findViewById<TextView>(R.id.messageTextView)
        .apply {
          text = itemModel.key
        }

      findViewById<TextView>(R.id.valueTextView)
        .apply {
          text = itemModel.value
        }

      findViewById<TextView>(R.id.unitTextView)
        .apply {
          text = itemModel.units
        }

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
