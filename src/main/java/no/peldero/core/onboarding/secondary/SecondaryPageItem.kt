/*
 * Groupie row for one secondary onboarding choice. It shows the title and subtitle, swaps the
 * arrow for a green checkmark when the user already has selections for that mode, and opens
 * PersonalizationActivity for the mode when tapped.
 */
package no.peldero.core.onboarding.secondary

import android.content.Intent
import androidx.core.os.bundleOf
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import kotlinx.android.synthetic.main.onboarding_secondary_item.view.*
import no.peldero.core.R
import no.peldero.core.nyheter.ui.personalization.PersonalizationActivity

class SecondaryPageItem(
    val item: OnboardingSecondaryUIItem
) : GroupieItem(R.layout.onboarding_secondary_item) {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) = with(viewHolder.itemView) {

        // The listener is set on every bind because views are recycled, so a reused view opens the
        // mode of the row it currently shows.
        setOnClickListener {
            context.startActivity(
                Intent(context, PersonalizationActivity::class.java).apply {
                    putExtras(bundleOf(
                        Pair("ACTIVITY_MODE", item.mode),
                        Pair("INITIATOR", PersonalizationActivity.Initiator.SECONDARY)
                    ))
                }
            )
        }

        title.text = item.title
        subtitle.text = item.subtitle

        arrow.setImageResource(
            if (item.hasSelections) R.drawable.ic_checkmark_green else R.drawable.ic_chevron_right_group_view
        )
    }
}
