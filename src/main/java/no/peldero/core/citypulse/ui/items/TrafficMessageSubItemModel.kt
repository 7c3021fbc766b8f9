/*
 * Holds a traffic message's icon, location descriptor, description and validity start and end,
 * each possibly null, along with its SubItem.
 */
package no.peldero.core.citypulse.ui.items

import java.util.Date

import no.peldero.core.citypulse.dto.SubItem

data class TrafficMessageSubItemModel(
    val icon: String?,
    val locationDescriptor: String?,
    val description: String?,
    val validityStart: Date?,
    val validityEnd: Date?,
    val item: SubItem
)
