/*
 * RecyclerView holder for one secondary onboarding row. bind copies an item's mode, title and
 * subtitle into the inflated row, and a tap opens PersonalizationActivity with that mode and the
 * SECONDARY initiator as extras.
 */
package no.peldero.core.onboarding.secondary

import android.content.Intent
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.onboarding_secondary_item.view.*
import no.peldero.core.R
import no.peldero.core.nyheter.adapters.holders.inflate
import no.peldero.core.nyheter.ui.personalization.PersonalizationActivity
import no.peldero.core.onboarding.wizard.OnboardingSecondaryItem

class ItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.onboarding_secondary_item)) {

    var mode: PersonalizationActivity.Mode? = null

    init {
        // The listener is set once per holder and reads mode at tap time, so it follows whichever
        // item was bound last. Before any bind it sends a null mode.
        itemView.setOnClickListener {
            with(itemView.context) {
                startActivity(
                    Intent(this, PersonalizationActivity::class.java).apply {
                        putExtras(bundleOf(
                            Pair("ACTIVITY_MODE", mode),
                            Pair("INITIATOR", PersonalizationActivity.Initiator.SECONDARY)
                        ))
                    }
                )
            }
        }
    }

    fun bind(item: OnboardingSecondaryItem) {
        this.mode = item.mode
        itemView.title.text = item.itemTitle
        itemView.subtitle.text = item.itemSubtitle
    }
}
