/*
 * Draws each water-temperature item as its own map marker, whose icon is a bitmap of an inflated
 * label layout showing the temperature on a tinted background. A single IconGenerator and a single
 * inflated view are shared by every item. Each render, update or getIcon call first writes that
 * item's text and tint into the shared view and then snapshots it with makeIcon, so a snapshot
 * shows only the values written just before it. Clustering is turned off, so items are never
 * merged.
 */
package no.peldero.core.citypulse.ui.map

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.ui.IconGenerator

import no.peldero.core.R

class WaterTemperatureMarkerClusterRenderer(
    val context: Context,
    map: GoogleMap,
    clusterManager: ClusterManager<WaterTemperatureMarker>,
) : MapClusterRenderer<WaterTemperatureMarker>(context, map, clusterManager) {

    /**
     * Created once in init and reused for every marker icon, so it renders whatever item values
     * were written into the view last.
     */
    private var iconGenerator: IconGenerator? = null
    /**
     * Inflated with no parent, so it is only drawn into bitmaps by iconGenerator and is never
     * attached to a window.
     */
    private var markerImageView: View? = null

    /**
     * Tint for items whose scaled flag is false. It is resolved from resources on first use and
     * then cached.
     */
    val pinColorFrom: Int by lazy {
        ContextCompat.getColor(context, R.color.pin_color)
    }

    /**
     * Tint for items whose scaled flag is true.
     */
    val pinColorTo: Int by lazy {
        ContextCompat.getColor(context, R.color.pin_color_focused)
    }

    init {
        iconGenerator = IconGenerator(context)
        markerImageView = LayoutInflater.from(context).inflate(R.layout.marker, null)
        iconGenerator!!.setContentView(markerImageView)
        // Clearing the background drops the generator's default bubble, so the icon is just the
        // inflated layout.
        iconGenerator?.setBackground(null)
    }

    override fun onClusterItemRendered(clusterItem: WaterTemperatureMarker, marker: Marker) {
        val tv = markerImageView?.findViewById<TextView>(R.id.label)
        // The temperature is followed by a degree sign, so 12 gives "12°" and a null temperature
        // gives "-°".
        tv?.text = "${clusterItem.temperature ?: "-"}°"

        if (clusterItem.scaled) {
            tv?.backgroundTintList = ColorStateList.valueOf(pinColorTo)
        } else {
            tv?.backgroundTintList = ColorStateList.valueOf(pinColorFrom)
        }

        // makeIcon snapshots the view as it is now, so the text and tint above must be set before
        // this call.
        marker.setIcon(iconGenerator?.makeIcon()?.let { BitmapDescriptorFactory.fromBitmap(it) })
    }

    /**
     * Same steps as onClusterItemRendered, used when the marker of an item that is already shown
     * is refreshed.
     */
    override fun onClusterItemUpdated(item: WaterTemperatureMarker, marker: Marker) {
        val tv = markerImageView?.findViewById<TextView>(R.id.label)
        tv?.text = "${item.temperature ?: "-"}°"

        if (item.scaled) {
            tv?.backgroundTintList = ColorStateList.valueOf(pinColorTo)
        } else {
            tv?.backgroundTintList = ColorStateList.valueOf(pinColorFrom)
        }

        marker.setIcon(iconGenerator?.makeIcon()?.let { BitmapDescriptorFactory.fromBitmap(it) })
    }

    override fun getIcon(clusterItem: WaterTemperatureMarker) {
        val tv = markerImageView?.findViewById<TextView>(R.id.label)
        tv?.text = "${clusterItem.temperature ?: "-"}°"

        if (clusterItem.scaled) {
            tv?.backgroundTintList = ColorStateList.valueOf(pinColorTo)
        } else {
            tv?.backgroundTintList = ColorStateList.valueOf(pinColorFrom)
        }

        val bitmap = iconGenerator?.makeIcon()
        val icon = bitmap?.let { BitmapDescriptorFactory.fromBitmap(it) }
        // If getMarker returns null, no marker is changed.
        getMarker(clusterItem).apply {
            this?.setIcon(icon)
        }
    }

    /**
     * Returning false keeps every item as a separate marker, however many overlap.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<WaterTemperatureMarker>): Boolean {
        return false
    }
}
