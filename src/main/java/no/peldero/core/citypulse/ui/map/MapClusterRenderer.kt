package no.peldero.core.citypulse.ui.map

import android.content.Context

import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

/**
 * Cluster renderer of the city pulse maps. Besides the library's hooks (onClusterItemRendered,
 * onClusterItemUpdated, shouldRenderAsCluster, getMarker) it redraws the icon of an item already
 * on the map, e.g. when MapActivity scales the selected pin up or back down.
 */
abstract class MapClusterRenderer<T : ClusterItem>(
    context: Context,
    map: GoogleMap,
    clusterManager: ClusterManager<T>
) : DefaultClusterRenderer<T>(context, map, clusterManager) {

    /**
     * Sets the icon of [clusterItem]'s marker to match the item's current state.
     */
    abstract fun getIcon(clusterItem: T)
}
