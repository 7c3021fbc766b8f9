/*
 * Builds a card group with the header first and then the items. The footer is the expandable item,
 * and it is given its owning group during initialisation.
 */
package no.peldero.core.citypulse.ui.items

import com.xwray.groupie.Group

import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

data class CityPulseCard(
    val header: CityPulseHeaderItem,
    val items: List<Group>,
    val footer: CityPulseFooterItem,
    val isAlwaysExpanded: Boolean,
    val analyticsTrackerManager: AnalyticsTrackerManager,
    override val limit: Int
) : BottomExpandableGroup(footer, isAlwaysExpanded) {

    init {
        add(header)
        addAll(items)
        (expandableItem as EllipsableItem).setEllipsableGroup(this)
    }
}
