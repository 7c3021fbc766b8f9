/*
 * Shows snow-plowing segments for a city pulse item as green lines on a gray-styled Google Map.
 * open() puts the item and an optional sub-item into the intent, and onCreate reads them back and
 * asks for the map asynchronously. Once the map has loaded, onMapReady fetches the segments on the
 * IO dispatcher, draws them and fits the camera to a bounding box or to the segments themselves.
 * The toolbar subtitle and the info menu entry both come from the same item fields read in
 * onCreate.
 */
package no.peldero.core.citypulse.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.PolylineOptions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import no.peldero.core.DateTimeUtils
import no.peldero.core.R
import no.peldero.core.citypulse.api.CityPulseProvider
import no.peldero.core.citypulse.dto.CityPulseItem
import no.peldero.core.citypulse.dto.SubItem
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.skeletonlib.core.BackStackInterface
import no.peldero.core.nyheter.skeletonlib.core.DefaultBackStackDelegate
import no.peldero.core.nyheter.skeletonlib.ui.BaseActivity
import no.peldero.core.nyheter.ui.AppWebActivity
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

import org.koin.android.ext.android.inject

class SnowPlowingMapActivity : BaseActivity(), OnMapReadyCallback, BackStackInterface by DefaultBackStackDelegate() {
    companion object {
        /**
         * The extra keys must match the ones onCreate reads. Because of REORDER_TO_FRONT, an
         * instance that is already running gets onNewIntent instead of a new onCreate.
         */
        fun open(context: Context, item: CityPulseItem, subItem: SubItem? = null) {
            context.startActivity(Intent(context, SnowPlowingMapActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                putExtra("CP_ITEM", item)
                putExtra("CP_SUBITEM", subItem)
            })
        }
    }

    internal var item: CityPulseItem? = null
    internal var subItem: SubItem? = null

    private val analyticsTrackerManager: AnalyticsTrackerManager by inject()
    internal val cityPulseProvider by inject<CityPulseProvider>()

    override fun inflateLayout() {
        setContentView(R.layout.activity_snow_plowing_map)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        analyticsTrackerManager.trackScreen(AnalyticsConstants.ScreenName.CityPulseSnowPlowingMap)

        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)

        // Either value is null when the extra is missing. Without an item the map gets no segments
        // and the info entry stays hidden.
        item = intent.extras?.getParcelable("CP_ITEM")
        subItem = intent.extras?.getParcelable("CP_SUBITEM")

        setupToolbar()

        findViewById<TextView>(R.id.feedbackButton).setOnClickListener {
            AppWebActivity.open(this, getString(R.string.feedback_url))
        }
    }

    /**
     * An instance that open() brings to the front starts again on the new intent, so onCreate
     * reads the new item.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        recreate()
    }

    private fun setupToolbar() {
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setHomeIcon(R.drawable.ic_arrow_back)
        findViewById<TextView>(R.id.tvToolbarTitle).setText(R.string.city_pulse__snow_plowing__map_title)

        // Takes the first date found, in this order: the sub-item's last activity, then the item's
        // lastUpdatedAt, then the newest createdAt among the item's items. For example, with no
        // sub-item and no lastUpdatedAt, items dated Monday and Wednesday give Wednesday.
        val lastUpdatedAt = subItem?.value?.lastActivityAt
            ?: item?.lastUpdatedAt
            ?: item?.items?.mapNotNull { it.createdAt }?.maxOrNull()

        // With no date the subtitle is not touched and keeps its layout visibility.
        lastUpdatedAt?.let { date ->
            findViewById<TextView>(R.id.subtitle).text = getString(R.string.city_pulse__widget__last_update_label) + " " + DateTimeUtils.dateToText(this, date)
            findViewById<TextView>(R.id.subtitle).visibility = View.VISIBLE
        }
    }

    /**
     * Ignores show, so the custom toolbar is always made visible.
     */
    override fun showCustomToolbar(show: Boolean) {
        mRlCustomToolbar?.visibility = View.VISIBLE
    }

    override fun onMapReady(map: GoogleMap) {
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_gray))
        // Waits for the map to load, not just to be ready, because newLatLngBounds with only a
        // padding needs the map view to be laid out.
        map.setOnMapLoadedCallback {
            val item = this.item ?: return@setOnMapLoadedCallback
            val mapLocationsUrl = item.mapLocationsUrl ?: return@setOnMapLoadedCallback

            // Runs on the main thread, so the map calls below happen on the UI thread once the IO
            // work returns.
            lifecycleScope.launchWhenCreated {
                // A failed fetch leaves the map without segments
                val segments = withContext(Dispatchers.IO) {
                    try {
                        cityPulseProvider.fetchMapSegments(mapLocationsUrl)
                    } catch (e: Throwable) {
                        emptyList()
                    }
                }

                // A sub-item's box takes precedence over the item's box.
                val boundary_box = subItem?.boundary_box ?: item.mapBoundaryBox

                val bounds = LatLngBounds.builder()
                // Tracks whether the builder holds any point, because building an empty
                // LatLngBounds throws.
                var hasBounds = boundary_box != null

                for (segment in segments) {
                    map.addPolyline(
                        PolylineOptions()
                            .add(*segment.toTypedArray())
                            .color(Color.parseColor("#ff4BB61F"))
                            .width(12f)
                    )
                    // Segments widen the bounds only when there is no box. For example, with no
                    // box, one empty segment and one segment of three points, the bounds cover
                    // those three points and hasBounds becomes true.
                    if (boundary_box == null) {
                        segment.forEach(bounds::include)
                        if (segment.isNotEmpty()) hasBounds = true
                    }
                }

                if (boundary_box != null) {
                    // Corners are stored longitude first, so index 1 is the latitude and index 0
                    // the longitude.
                    bounds.include(LatLng(boundary_box.ne[1], boundary_box.ne[0]))
                    bounds.include(LatLng(boundary_box.sw[1], boundary_box.sw[0]))
                }

                if (hasBounds) {
                    map.animateCamera(
                        CameraUpdateFactory.newLatLngBounds(
                            bounds.build(),
                            resources.getDimensionPixelSize(R.dimen.map_padding)
                        )
                    )
                }

                // Zoom limits and controls are set only after the segments arrive, so they are not
                // applied when the early returns above skip this block.
                map.setMinZoomPreference(0f)
                map.setMaxZoomPreference(20f)
                map.uiSettings.isZoomGesturesEnabled = true
                map.uiSettings.isZoomControlsEnabled = true
                map.uiSettings.isMapToolbarEnabled = false
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.map_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Shows the info action only when the item carries info, which is read each time the menu
        // is prepared.
        if (item?.info != null) {
            menu?.findItem(R.id.action_info)?.isVisible = true
        } else {
            menu?.findItem(R.id.action_info)?.isVisible = false
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_info) {
            this.item?.info?.let { info ->
                AlertDialog.Builder(this)
                    .setTitle(info.title)
                    .setMessage(info.message)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show()
            }

            // Consumes the tap even when info is null, so nothing further handles the action.
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
