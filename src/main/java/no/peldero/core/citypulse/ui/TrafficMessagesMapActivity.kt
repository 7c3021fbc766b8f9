/*
 * Opens a map of traffic messages and fills a popup for the message that is picked. The two
 * companion launchers build the Intent with the title, the sub-items that have a location and
 * optional info. One launcher also passes the map boundaries and the other passes a marker to
 * focus. The MapActivity base drives the rest through the overrides here: pin size and colours,
 * the popup layout and its binding, the cluster renderer, and how each SubItem becomes a
 * TrafficMessageMarker.
 */
package no.peldero.core.citypulse.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import coil.load
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterManager
import kotlinx.android.synthetic.main.map_popup_traffic_messages.view.*
import no.peldero.core.DateTimeUtils
import no.peldero.core.R
import no.peldero.core.citypulse.dto.CityPulseItem
import no.peldero.core.citypulse.dto.SubItem
import no.peldero.core.citypulse.ui.map.MapActivity
import no.peldero.core.citypulse.ui.map.MapClusterRenderer
import no.peldero.core.citypulse.ui.map.TrafficMessageMarker
import no.peldero.core.citypulse.ui.map.TrafficMessagesMarkerClusterRenderer

class TrafficMessagesMapActivity : MapActivity<TrafficMessageMarker>() {

    companion object {
        private const val DEFAULT_DATE_FORMAT = "dd.MM.yyyy"
        private const val DEFAULT_TIME_FORMAT = "HH:mm"

        /**
         * Sub-items without a location are dropped before they are handed over, so none of them
         * reach the map. "boundaries" is sent here but not by openForMarker.
         */
        fun open(
                context: Context,
                item: CityPulseItem
        ) {
            context.startActivity(Intent(
                    context,
                    TrafficMessagesMapActivity::class.java
            ).apply {
                putExtra("TITLE", item.title)
                mapData = (
                        item.items
                                .filter { it.location != null }
                                .toMutableList()
                )
                putExtra("boundaries", item.boundaries)
                item.info?.let { safe ->
                    putExtra("INFO", safe)
                }
            })
        }

        /**
         * Works like open, but sends the chosen SubItem under "MARKER" instead of the map
         * boundaries.
         */
        fun openForMarker(
                context: Context,
                item: CityPulseItem,
                subItem: SubItem
        ) {
            context.startActivity(Intent(
                    context,
                    TrafficMessagesMapActivity::class.java
            ).apply {
                putExtra("TITLE", item.title)
                mapData = (
                        item.items
                                .filter { it.location != null }
                                .toMutableList()
                )
                putExtra("MARKER", subItem)
                item.info?.let { safe ->
                    putExtra("INFO", safe)
                }
            })
        }
    }

    /**
     * Turns 25 dp into pixels. At density 2.0 this gives 50 px. The lazy block waits to read
     * resources until first use, after the activity has a context.
     */
    override val pinWidth: Int by lazy {
        (25 * resources.displayMetrics.density).toInt()
    }

    /**
     * Turns 35 dp into pixels. At density 2.0 this gives 70 px, which keeps the pin taller than it
     * is wide.
     */
    override val pinHeight: Int by lazy {
        (35 * resources.displayMetrics.density).toInt()
    }

    override val pinColorFrom: Int by lazy {
        ContextCompat.getColor(this, R.color.masterGrey)
    }

    override val pinColorTo: Int by lazy {
        ContextCompat.getColor(this, R.color.masterBlack)
    }

    override fun trackMapOpenedEvent() {}

    override fun onAttachPopUp(): Int =
            R.layout.map_popup_traffic_messages

    /**
     * Each optional field shows its view when it is present. When it is absent, the orElse branch
     * hides the view, so a reused popup never keeps values from an earlier message.
     */
    override fun onBindPopUp(
            view: View,
            item: SubItem
    ) {
        // The image is hidden first and is only shown again when the item has an icon.
        view.popupImage.visibility = View.GONE
        item.icon?.let { safe ->
            view.popupImage.visible()
            // The image is decoded as ARGB_8888, so each pixel keeps full colour and alpha.
            view.popupImage.load(safe) {
                bitmapConfig(Bitmap.Config.ARGB_8888)
            }
        }.orElse {
            view.popupImage.gone()
        }

        item.locationDescriptor?.let { safe ->
            view.locationDescriptor.visible()
            view.locationDescriptor.text = safe
        }.orElse {
            view.locationDescriptor.gone()
        }

        item.description?.let { safe ->
            view.description.visible()
            view.description.text = safe
        }.orElse {
            view.description.gone()
        }

        // The row appears when either bound is present. The missing bound is still passed to the
        // formatter for both date and time.
        if (item.validityStart != null || item.validityEnd != null) {
            // DEFAULT_DATE_FORMAT pads the day and month to two digits and adds a four-digit year,
            // so the fifth day of the third month starts "05.03.". DEFAULT_TIME_FORMAT uses the
            // 24-hour clock, so 2:07 pm shows as "14:07".
            val formattedValidityStartDate =
                    DateTimeUtils.formatDateObjectTo(
                            item.validityStart,
                            DEFAULT_DATE_FORMAT
                    )

            val formattedValidityStartTime =
                    DateTimeUtils.formatDateObjectTo(
                            item.validityStart,
                            DEFAULT_TIME_FORMAT
                    )

            val formattedValidityEndDate =
                    DateTimeUtils.formatDateObjectTo(
                            item.validityEnd,
                            DEFAULT_DATE_FORMAT
                    )

            val formattedValidityEndTime =
                    DateTimeUtils.formatDateObjectTo(
                            item.validityEnd,
                            DEFAULT_TIME_FORMAT
                    )

            view.validityPeriod.visible()
            // The start and end sit on two lines, built from the valid_from and valid_to string
            // templates.
            view.validityPeriod.text = buildString {
                append(resources.getString(
                        R.string.city_pulse__traffic_messages_map__valid_from,
                        formattedValidityStartDate,
                        formattedValidityStartTime
                ))
                append('\n')
                append(resources.getString(
                        R.string.city_pulse__traffic_messages_map__valid_to,
                        formattedValidityEndDate,
                        formattedValidityEndTime
                ))
            }
        } else {
            view.validityPeriod.gone()
        }

        // The popup container is found through the activity rather than the bound view. It fades
        // to full opacity over 300 ms.
        findViewById<FrameLayout>(R.id.popup).animate().alpha(1f).duration = 300
    }

    override fun onRequestMarkerRenderer(
            map: GoogleMap,
            clusterManager: ClusterManager<TrafficMessageMarker>
    ): MapClusterRenderer<TrafficMessageMarker> =
            TrafficMessagesMarkerClusterRenderer(
                    this,
                    map,
                    clusterManager
            )

    /**
     * A missing location falls back to latitude and longitude 0.0. Each marker carries the item's
     * icon, an empty string and the SubItem itself.
     */
    override fun onRequestMarkersMapping(items: List<SubItem>): List<TrafficMessageMarker> =
            items.map {
                TrafficMessageMarker(
                        LatLng(it.location?.latitude ?: 0.0, it.location?.longitude ?: 0.0),
                        it.icon,
                        "",
                        it
                )
            }

    /**
     * Builds a single marker the same way as onRequestMarkersMapping, with the same 0.0 fallback.
     */
    override fun onRequestMarkerMapping(item: SubItem): TrafficMessageMarker =
            TrafficMessageMarker(
                    LatLng(item.location?.latitude ?: 0.0, item.location?.longitude ?: 0.0),
                    item.icon,
                    "",
                    item
            )
}
