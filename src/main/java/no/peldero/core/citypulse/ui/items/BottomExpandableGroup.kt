/*
 * An ellipsized group that starts collapsed with a limit of five and exposes its expandable item.
 */
package no.peldero.core.citypulse.ui.items

import com.xwray.groupie.Group

open class BottomExpandableGroup constructor(
    val expandableItem: Group,
    isExpanded: Boolean = false,
    limit: Int = 5
) : EllipsizedGroup(expandableItem, isExpanded, limit)
