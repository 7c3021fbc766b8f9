package no.peldero.core.citypulse.dto

import android.os.Parcelable
import com.google.android.gms.maps.model.LatLngBounds
import java.util.Date
import kotlinx.parcelize.Parcelize

/**
 * One card of the city pulse dashboard. boundaries is not in the JSON: it is computed from the
 * sub items' locations for the map screens.
 */
@Parcelize
data class CityPulseItem(
    val title: String = "",
    val subtitle: String? = null,
    val icon: String? = null,
    val type: CityPulseItemType? = null,
    val items: List<SubItem> = emptyList(),
    var boundaries: LatLngBounds? = null,
    val info: Info? = null,
    val lastUpdatedAt: Date? = null,
    val sources: List<Source> = emptyList(),
    val mapLocationsUrl: String? = null,
    val mapBoundaryBox: BoundaryBox? = null
) : Parcelable {

    @Parcelize
    data class Source(val icon: String? = null) : Parcelable
}
