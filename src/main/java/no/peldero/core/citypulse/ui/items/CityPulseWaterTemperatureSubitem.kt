/*
 * Shows a SubItem's message and value as a Celsius reading, overrides neither diff method, and
 * hides the divider on the first row.
 */
package no.peldero.core.citypulse.ui.items

import android.view.View
import android.widget.TextView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import no.peldero.core.R
import no.peldero.core.citypulse.dto.SubItem
import no.peldero.core.onboarding.secondary.GroupieItem

class CityPulseWaterTemperatureSubitem(
  val item: SubItem,
  val isFirst: Boolean = false
) : GroupieItem(
  R.layout.city_pulse_subitem_water_temperature
) {

  override fun bind(viewHolder: GroupieViewHolder, position: Int) {
    viewHolder.itemView.run {
      findViewById<TextView>(R.id.messageTextView)
        .apply {
          text = item.message
        }

      findViewById<TextView>(R.id.valueTextView)
        .apply {
          // A missing value, or a missing inner value, shows "0" instead of an empty field.
          text = item.value?.value ?: "0"
        }

      findViewById<TextView>(R.id.unitTextView)
        .apply {
          // The unit is fixed, whatever the SubItem holds.
          text = "°C"
        }

      findViewById<View>(R.id.divider)
        .also {
          it.visibility = if (isFirst) View.GONE else View.VISIBLE
        }
    }
  }
}
