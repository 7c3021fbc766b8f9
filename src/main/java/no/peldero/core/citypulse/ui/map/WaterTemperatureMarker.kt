/*
 * Cluster item for a water temperature reading, positioned at latLng; its title and snippet are
 * both empty, so the temperature appears in neither.
 */
package no.peldero.core.citypulse.ui.map

import com.google.android.gms.maps.model.LatLng

import no.peldero.core.citypulse.dto.SubItem

data class WaterTemperatureMarker(
        val latLng: LatLng,
        val temperature: String?,
        override val subItem: SubItem) : ScalableMarker(subItem) {
    override fun getPosition(): LatLng {
        return latLng
    }

    override fun getTitle() = ""

    override fun getSnippet() = ""
}
