package no.peldero.core.citypulse.ui.items

import no.peldero.core.citypulse.dto.SubItem

/**
 * Class to use for unified metadata in item content
 */
data class UnifiedSubItemModel(
    val key: String,
    val value: String,
    val units: String,
    val item: SubItem
)
