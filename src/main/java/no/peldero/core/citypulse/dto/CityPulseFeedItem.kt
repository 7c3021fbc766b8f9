package no.peldero.core.citypulse.dto

import no.peldero.core.nyheter.pojo.FeedItem
import no.peldero.core.nyheter.pojo.SideMenuItem

/**
 * Feed teaser of the city pulse ("city_pulse"): a message with its category icon, opening the
 * dashboard named by menuItem.
 */
data class CityPulseFeedItem(
    val menuItem: SideMenuItem,
    val message: String?,
    val category: Category
) : FeedItem() {

    data class Category(val icon: String?)
}
