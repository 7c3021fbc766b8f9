/*
 * A divider row drawn from its layout alone, so bind has nothing to set.
 */
package no.peldero.core.userprofile.privacy

import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import no.peldero.core.R
import no.peldero.core.onboarding.secondary.GroupieItem

class SplitterItem : GroupieItem(R.layout.user_profile_splitter) {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {}

}
