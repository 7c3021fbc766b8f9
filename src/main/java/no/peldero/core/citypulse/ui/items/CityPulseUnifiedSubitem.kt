/*
 * Binds a key, value and units row from a UnifiedSubItemModel with no click handling, using the
 * water temperature row layout. Each bind sets all three texts and hides the divider only on the
 * first row.
 */
package no.peldero.core.citypulse.ui.items

import android.view.View
import android.widget.TextView
import com.xwray.groupie.Item
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import no.peldero.core.R
import no.peldero.core.onboarding.secondary.GroupieItem

class CityPulseUnifiedSubitem(
  private val itemModel: UnifiedSubItemModel,
  private val isFirst: Boolean = false
) : GroupieItem(
  R.layout.city_pulse_subitem_water_temperature
) {

  override fun isSameAs(other: Item<*>): Boolean = other is
      CityPulseUnifiedSubitem

  /**
   * DiffUtil calls this only after isSameAs matched, so the cast meets this class, and equal
   * models skip rebinding.
   */
  override fun hasSameContentAs(other: Item<*>): Boolean =
    (other as CityPulseUnifiedSubitem).itemModel == this.itemModel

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

      findViewById<View>(R.id.divider)
        .also {
          it.visibility = if (isFirst) View.GONE else View.VISIBLE
        }
    }
  }
}
