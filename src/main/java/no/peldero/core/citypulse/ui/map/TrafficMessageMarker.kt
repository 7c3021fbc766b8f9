/*
 * Cluster item for a traffic message, placed at latLng and titled by its location descriptor.
 */
package no.peldero.core.citypulse.ui.map

import com.google.android.gms.maps.model.LatLng

import no.peldero.core.citypulse.dto.SubItem

data class TrafficMessageMarker(
        val latLng: LatLng,
        val icon: String?,
        val locationDescriptor: String?,
        override val subItem: SubItem
) : ScalableMarker(subItem) {
    override fun getPosition(): LatLng {
        return latLng
    }

    /**
     * A null descriptor gives an empty title.
     */
    override fun getTitle(): String = locationDescriptor ?: ""

    override fun getSnippet() = ""
}
