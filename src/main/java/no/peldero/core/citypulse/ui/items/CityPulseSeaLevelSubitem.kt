/*
 * Shows the first subitem of a sea-level item by inflating a SeaLevelView into the row's root
 * layout, which must be a ViewGroup. If the item has no subitems, the row is left empty.
 */
package no.peldero.core.citypulse.ui.items

import android.view.ViewGroup

import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import no.peldero.core.R
import no.peldero.core.citypulse.dto.CityPulseItem
import no.peldero.core.citypulse.ui.seaLevelView.SeaLevelView
import no.peldero.core.onboarding.secondary.GroupieItem

class CityPulseSeaLevelSubitem(
  val item: CityPulseItem
) : GroupieItem(R.layout.city_pulse_subitem_sea_level) {

  override fun bind(viewHolder: GroupieViewHolder, position: Int) {
    viewHolder.itemView.apply {
      this as ViewGroup
      // A recycled row may still hold an earlier SeaLevelView, so clearing it stops views from
      // piling up.
      removeAllViews()

      item.items.firstOrNull()?.also { subItem ->
        addView(SeaLevelView.inflate(subItem, context))
      }
    }
  }
}
