/*
 * Holds the values the footer row binds. Equality across all fields decides whether the row is
 * redrawn, and expandableLimit is subtracted from itemsCount to get the hidden-row count.
 */
package no.peldero.core.citypulse.ui.items

import java.util.Date
import no.peldero.core.citypulse.dto.CityPulseItemType
import no.peldero.core.citypulse.dto.Info

data class CityPulseFooterModel(
    val itemsCount: Int,
    val lastUpdated: Date?,
    val iconUrl: String?,
    val infoData: Info?,
    val expandable: Boolean = false,
    val feedbackUrlRes: Int? = null,
    val cardType: CityPulseItemType?,
    val expandableLimit: Int = 0,
)
