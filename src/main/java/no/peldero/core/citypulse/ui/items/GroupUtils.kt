/*
 * Adds up the item counts of the given groups; an empty collection gives 0.
 */
package no.peldero.core.citypulse.ui.items

import com.xwray.groupie.Group

object GroupUtils {
    public fun getItemCount(groups: Collection<Group>) = groups.sumBy(Group::getItemCount)
}
