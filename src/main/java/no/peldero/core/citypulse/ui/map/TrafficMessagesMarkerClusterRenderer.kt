/*
 * Draws traffic message pins by loading each item's icon image with Coil into one shared inflated
 * layout, tinting its background by the item's scaled flag, and rendering that layout to a bitmap
 * with an IconGenerator. Results are cached in bitmaps per icon and scale, so a later call for the
 * same pair sets the stored descriptor at once instead of loading again. onClusterItemRendered,
 * onClusterItemUpdated and getIcon take the same steps and differ only in how they reach the
 * marker. A failed load caches nothing and leaves the marker's icon as it was.
 */
package no.peldero.core.citypulse.ui.map

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import coil.ImageLoader
import coil.request.ImageRequest
import coil.target.Target

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.ui.IconGenerator

import no.peldero.core.R

class TrafficMessagesMarkerClusterRenderer(
    val context: Context, map: GoogleMap, clusterManager: ClusterManager<TrafficMessageMarker>
) : MapClusterRenderer<TrafficMessageMarker>(context, map, clusterManager) {

    // Rendered pin icons, keyed by icon URL plus scaled state
    private val bitmaps: MutableMap<String, BitmapDescriptor?> = mutableMapOf()
    /**
     * One generator for all items; it renders whatever markerImageView holds at the moment
     * makeIcon is called.
     */
    private var iconGenerator: IconGenerator? = IconGenerator(context)

    /**
     * Background tint for unscaled pins, resolved from resources on first use; pinColorTo is the
     * tint for scaled pins.
     */
    val pinColorFrom by lazy { ContextCompat.getColor(context, R.color.masterGrey) }
    val pinColorTo by lazy { ContextCompat.getColor(context, R.color.masterBlack) }

    /**
     * The single pin layout shared by every load; each successful load overwrites its image and
     * tint before it is rendered.
     */
    private var markerImageView: View? =
        LayoutInflater.from(context)
            .inflate(R.layout.marker_traffic_messages, null)

    init {
        // Binds the shared layout to the generator so that makeIcon renders it.
        iconGenerator!!.setContentView(markerImageView)
        // A null background drops the generator's default frame, so the bitmap shows only the
        // inflated layout.
        iconGenerator?.setBackground(null)
    }

    override fun onClusterItemRendered(clusterItem: TrafficMessageMarker, marker: Marker) {
        // The cache key is the icon text followed by the flag, so icon "pin.png" with scaled true
        // gives "pin.pngtrue". A null icon gives "nulltrue" or "nullfalse", which is never stored,
        // so such items start a load on every call; a stored null descriptor also counts as
        // missing.
        if (bitmaps["${clusterItem.icon}${clusterItem.scaled}"] == null) {
            val pin = markerImageView!!.findViewById<ImageView>(R.id.pin)

            val pinBg = markerImageView!!.findViewById<ConstraintLayout>(R.id.pinBg)
            // The tint is set before the asynchronous load and again in onSuccess, because other
            // items may tint the shared view while this load is pending.
            if (clusterItem.scaled) {
                pinBg?.backgroundTintList = ColorStateList.valueOf(pinColorTo)
            } else {
                pinBg?.backgroundTintList = ColorStateList.valueOf(pinColorFrom)
            }

            // A new ImageLoader is built for each call; the request decodes to ARGB_8888 and hands
            // the result to the anonymous Target rather than to a view.
            ImageLoader(markerImageView!!.context).enqueue(
                ImageRequest.Builder(markerImageView!!.context)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .data(clusterItem.icon)
                    .target(object : Target {
                        override fun onStart(placeholder: Drawable?) {
                        }

                        // Errors are ignored: nothing is cached and the marker keeps its current
                        // icon.
                        override fun onError(error: Drawable?) {
                        }

                        override fun onSuccess(result: Drawable) {
                            pin.setImageDrawable(result)
                            pinBg?.backgroundTintList = ColorStateList.valueOf(if (clusterItem.scaled) pinColorTo else pinColorFrom)
                            // makeIcon must come after setImageDrawable and the tint, because it
                            // renders the shared view as it is at that moment.
                            val bitmap = iconGenerator?.makeIcon()?.let { bitmap ->
                                return@let BitmapDescriptorFactory.fromBitmap(bitmap)
                            }
                            // Only non-null icons are cached, but the marker gets the new
                            // descriptor either way.
                            if (clusterItem.icon != null) {
                                bitmaps["${clusterItem.icon}${clusterItem.scaled}"] = bitmap
                            }
                            marker.setIcon(bitmap)
                        }
                    })
                    .build()
            )
        } else {
            // Cached path: the stored descriptor is applied right away, with no load and no change
            // to the shared view.
            if (clusterItem.icon != null) {
                marker.setIcon(bitmaps["${clusterItem.icon}${clusterItem.scaled}"])
            }
        }
    }

    override fun onClusterItemUpdated(item: TrafficMessageMarker, marker: Marker) {
        // The base update runs first, so the icon set below, or by the pending load, is applied
        // after it.
        super.onClusterItemUpdated(item, marker)

        // Same tint, load, render and cache steps as onClusterItemRendered. When scaled flips, the
        // key changes, for example from "pin.pngfalse" to "pin.pngtrue", so the pin is loaded or
        // fetched for the new state.
        if (bitmaps["${item.icon}${item.scaled}"] == null) {
            val pin = markerImageView!!.findViewById<ImageView>(R.id.pin)

            val pinBg = markerImageView!!.findViewById<ConstraintLayout>(R.id.pinBg)
            if (item.scaled) {
                pinBg?.backgroundTintList = ColorStateList.valueOf(pinColorTo)
            } else {
                pinBg?.backgroundTintList = ColorStateList.valueOf(pinColorFrom)
            }

            ImageLoader(markerImageView!!.context).enqueue(
                ImageRequest.Builder(markerImageView!!.context)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .data(item.icon)
                    .target(object : Target {
                        override fun onStart(placeholder: Drawable?) {
                        }

                        override fun onError(error: Drawable?) {
                        }

                        override fun onSuccess(result: Drawable) {
                            pin.setImageDrawable(result)
                            pinBg?.backgroundTintList = ColorStateList.valueOf(if (item.scaled) pinColorTo else pinColorFrom)
                            val bitmap = iconGenerator?.makeIcon()?.let { bitmap ->
                                return@let BitmapDescriptorFactory.fromBitmap(bitmap)
                            }
                            if (item.icon != null) {
                                bitmaps["${item.icon}${item.scaled}"] = bitmap
                            }
                            marker.setIcon(bitmap)
                        }
                    })
                    .build()
            )
        } else {
            if (item.icon != null) {
                marker.setIcon(bitmaps["${item.icon}${item.scaled}"])
            }
        }
    }

    /**
     * Refreshes an item's icon without being handed its marker; the marker is looked up with
     * getMarker only when it is needed.
     */
    override fun getIcon(clusterItem: TrafficMessageMarker) {
        if (bitmaps["${clusterItem.icon}${clusterItem.scaled}"] == null) {
            val pin = markerImageView!!.findViewById<ImageView>(R.id.pin)

            val pinBg = markerImageView!!.findViewById<ConstraintLayout>(R.id.pinBg)
            if (clusterItem.scaled) {
                pinBg?.backgroundTintList = ColorStateList.valueOf(pinColorTo)
            } else {
                pinBg?.backgroundTintList = ColorStateList.valueOf(pinColorFrom)
            }

            ImageLoader(markerImageView!!.context).enqueue(
                ImageRequest.Builder(markerImageView!!.context)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .data(clusterItem.icon)
                    .target(object : Target {
                        override fun onStart(placeholder: Drawable?) {
                        }

                        override fun onError(error: Drawable?) {
                        }

                        override fun onSuccess(result: Drawable) {
                            pin.setImageDrawable(result)
                            pinBg?.backgroundTintList = ColorStateList.valueOf(if (clusterItem.scaled) pinColorTo else pinColorFrom)
                            val bitmap = iconGenerator?.makeIcon()?.let { bitmap ->
                                return@let BitmapDescriptorFactory.fromBitmap(bitmap)
                            }
                            if (clusterItem.icon != null) {
                                bitmaps["${clusterItem.icon}${clusterItem.scaled}"] = bitmap
                            }
                            // If getMarker yields null, the bitmap is still cached but no marker
                            // is updated.
                            getMarker(clusterItem)?.setIcon(bitmap)
                        }
                    })
                    .build()
            )
        } else {
            if (clusterItem.icon != null) {
                getMarker(clusterItem)?.setIcon(bitmaps["${clusterItem.icon}${clusterItem.scaled}"])
            }
        }
    }
}
