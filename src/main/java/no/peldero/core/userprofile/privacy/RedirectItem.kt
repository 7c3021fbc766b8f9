/*
 * A clickable list row that shows a title and an optional subtitle, and runs the model's onClick
 * each time the row is tapped.
 */
package no.peldero.core.userprofile.privacy

import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import kotlinx.android.synthetic.main.user_profile_item.view.*
import no.peldero.core.R
import no.peldero.core.onboarding.secondary.GroupieItem

class RedirectItem(val model: Model) : GroupieItem(R.layout.user_profile_item) {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.run {
            title.text = model.title
            // A null subtitle leaves the description empty.
            description.text = model.subtitle
            setOnClickListener { model.onClick() }
        }
    }

    data class Model(val title: String, val subtitle: String?, val onClick: () -> Unit)

}
