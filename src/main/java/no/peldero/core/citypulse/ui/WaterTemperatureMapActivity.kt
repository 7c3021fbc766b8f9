/*
 * Shows water temperature readings as clustered pins on the shared map screen. It supplies the pin
 * sizes and colours, the popup layout and its binding, a cluster renderer, and the conversion of
 * sub-items into markers. The companion open call drops sub-items that have no location and stores
 * the rest in MapActivity.mapData. It then starts the activity with the title, boundaries and
 * optional info as Intent extras.
 */
package no.peldero.core.citypulse.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import coil.load

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterManager

import no.peldero.core.R
import no.peldero.core.citypulse.dto.CityPulseItem
import no.peldero.core.citypulse.dto.SubItem
import no.peldero.core.citypulse.ui.map.MapActivity
import no.peldero.core.citypulse.ui.map.MapClusterRenderer
import no.peldero.core.citypulse.ui.map.WaterTemperatureMarker
import no.peldero.core.citypulse.ui.map.WaterTemperatureMarkerClusterRenderer
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants

class WaterTemperatureMapActivity : MapActivity<WaterTemperatureMarker>() {

    /**
     * Read lazily because resources and colours are only available once the activity has a
     * context, which is not yet the case while its fields are initialised.
     */
    override val pinWidth: Int by lazy { resources.getDimensionPixelSize(R.dimen.pin_width) }
    override val pinHeight: Int by lazy { resources.getDimensionPixelSize(R.dimen.pin_height) }
    override val pinColorFrom: Int by lazy { ContextCompat.getColor(this, R.color.pin_color) }
    override val pinColorTo: Int by lazy { ContextCompat.getColor(this, R.color.pin_color_focused) }

    override fun trackMapOpenedEvent() =
        analyticsTrackerManager.trackScreen(AnalyticsConstants.ScreenName.CityPulseWaterTemperatureMap)
    override fun onAttachPopUp(): Int = R.layout.map_popup_water_temperature

    override fun onBindPopUp(view: View, item: SubItem) {
        // Hidden until Coil reports success, so a pending or failed load leaves no empty image
        // space.
        view.findViewById<ImageView>(R.id.popupImage).visibility = View.GONE
        view.findViewById<ImageView>(R.id.popupImage).load(item.imgURL) {
            bitmapConfig(Bitmap.Config.ARGB_8888)
            listener(onSuccess = { _, _ ->
                view.findViewById<ImageView>(R.id.popupImage).visibility = View.VISIBLE
            }, onError = { _, _ ->
                view.findViewById<ImageView>(R.id.popupImage).visibility = View.GONE
            })
        }
        view.findViewById<TextView>(R.id.popupLabel).text = item.message
        // A value of 14 shows as 14°, and a missing value shows as -°.
        view.findViewById<TextView>(R.id.popupValue).text = (item.value?.value ?: "-").plus("°")
        // Fades the activity's popup container, not the bound view, to full opacity over 300 ms.
        findViewById<FrameLayout>(R.id.popup).animate().alpha(1f).setDuration(300L)
    }

    override fun onRequestMarkerRenderer(map: GoogleMap, clusterManager: ClusterManager<WaterTemperatureMarker>): MapClusterRenderer<WaterTemperatureMarker> {
        return WaterTemperatureMarkerClusterRenderer(this, map, clusterManager)
    }

    /**
     * A missing latitude or longitude becomes 0.0, so such an item is placed at 0,0 rather than
     * rejected.
     */
    override fun onRequestMarkersMapping(items: List<SubItem>): List<WaterTemperatureMarker> {
        return items.map { item ->
            WaterTemperatureMarker(
                LatLng(
                    item.location?.latitude ?: 0.0,
                    item.location?.longitude ?: 0.0
                ),
                item.value?.value,
                item
            )
        }
    }

    /**
     * Builds the marker the same way the list mapping does, so the two must stay in step.
     */
    override fun onRequestMarkerMapping(item: SubItem): WaterTemperatureMarker {
        return WaterTemperatureMarker(
            LatLng(
                item.location?.latitude ?: 0.0,
                item.location?.longitude ?: 0.0
            ),
            item.value?.value,
            item
        )
    }

    companion object {
        fun open(context: Context, item: CityPulseItem) {
            val intent = Intent(context, WaterTemperatureMapActivity::class.java)
            intent.putExtra("TITLE", item.title)
            // Sub-items without a location are dropped here, so none of them reach the 0.0
            // fallback in the marker mapping.
            val items = ArrayList(item.items.filter { it.location != null })
            intent.putExtra("boundaries", item.boundaries)
            // The marker list is handed over through MapActivity.mapData, not through the
            // Intent; only the title, boundaries and info travel as extras.
            MapActivity.mapData = items
            item.info?.let { intent.putExtra("INFO", it) }
            context.startActivity(intent)
        }
    }
}
