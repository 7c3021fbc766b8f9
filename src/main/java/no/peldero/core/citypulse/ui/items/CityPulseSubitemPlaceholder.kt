/*
 * Shows a single message in a placeholder row, taken from the string resource id passed in.
 */
package no.peldero.core.citypulse.ui.items

import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import kotlinx.android.synthetic.main.city_pulse_subitem_placeholder.*

import no.peldero.core.R
import no.peldero.core.onboarding.secondary.GroupieItem

class CityPulseSubitemPlaceholder(
  private val messageRes: Int
) : GroupieItem(R.layout.city_pulse_subitem_placeholder) {

  override fun bind(viewHolder: GroupieViewHolder, position: Int) {
    viewHolder.messageTextView.setText(messageRes)
  }
}
