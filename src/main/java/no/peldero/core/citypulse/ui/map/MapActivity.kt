/*
 * Shows a Google Map whose points come from the shared mapData list, grouped into clusters, with a
 * popup that describes the tapped point. onCreate reads the intent extras, then starts a coroutine
 * that waits for the map and, on a fresh start, waits for it to load before moving the camera to
 * the selected item or to the given bounds. The coroutine then hands the map to addClusters, which
 * wires the cluster manager and adds the items. Tapping a point calls showPopup, which enlarges
 * that point through the renderer and binds the popup; tapping the bare map calls hidePopup, which
 * fades the popup and shrinks the point again. Subclasses supply the renderer, the mapping from
 * SubItem to T, the popup layout and its binding, and the pin colours.
 */
package no.peldero.core.citypulse.ui.map

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.annotation.Px
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.coroutineScope

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm
import com.google.maps.android.collections.MarkerManager

import java.util.Locale

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.suspendCancellableCoroutine

import no.peldero.core.R
import no.peldero.core.citypulse.dto.Info
import no.peldero.core.citypulse.dto.SubItem
import no.peldero.core.nyheter.skeletonlib.core.BackStackInterface
import no.peldero.core.nyheter.skeletonlib.core.DefaultBackStackDelegate
import no.peldero.core.nyheter.skeletonlib.ui.BaseActivity
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

import org.json.JSONException
import org.koin.android.ext.android.inject

/**
 * Generic over the cluster item type T, so the renderer, the mappings and the cluster manager all
 * share one item type.
 */
abstract class MapActivity<T : ScalableMarker> : BaseActivity(), OnMapReadyCallback,
    BackStackInterface by DefaultBackStackDelegate() {

    /**
     * One list shared by every instance: onCreate takes it as the marker list, and onStop empties
     * it once the screen finishes.
     */
    companion object {
        var mapData = listOf<SubItem>()
    }

    val TAG = javaClass.simpleName

    val metrics by lazy { DisplayMetrics() }
    private var mapObject: GoogleMap? = null
    private var markers: List<SubItem>? = null
    private var boundaries: LatLngBounds? = null

    private var info: Info? = null
    var currentMarker: ScalableMarker? = null

    internal val analyticsTrackerManager: AnalyticsTrackerManager by inject(
        mode = LazyThreadSafetyMode.SYNCHRONIZED
    )

    /**
     * Lazy, so the map it captures is whatever mapObject holds on first access; that access must
     * come after the coroutine in onCreate has set mapObject, or the manager is built without a
     * map.
     */
    private val clusterManager: ClusterManager<T> by lazy {
        ClusterManager<T>(this, mapObject, markerManager)
    }
    val markerManager by lazy { MarkerManager(mapObject) }
    /**
     * If mapObject is still null on first access, the lazy value stays null for good and every
     * later renderer?. call does nothing.
     */
    val renderer by lazy { mapObject?.let { onRequestMarkerRenderer(it, clusterManager) } }
    /**
     * The item to focus on at start, read from the "MARKER" extra; null when the screen was opened
     * without one.
     */
    val selectedMarker: SubItem? by lazy { intent.extras?.getParcelable<SubItem>("MARKER") }

    override fun inflateLayout() {
        setContentView(R.layout.activity_map)
    }

    /**
     * Override this function to set custom MapCluster renderer
     */
    abstract fun onRequestMarkerRenderer(
        map: GoogleMap,
        clusterManager: ClusterManager<T>
    ): MapClusterRenderer<T>

    /**
     * Override this function to map our model to custom ClusterItem
     */
    abstract fun onRequestMarkerMapping(item: SubItem): T

    /**
     * Override this function to map our model to custom ClusterItem
     */
    abstract fun onRequestMarkersMapping(items: List<SubItem>): List<T>

    /**
     * Inflated once in onCreate into the R.id.popup container.
     */
    @LayoutRes
    abstract fun onAttachPopUp(): Int

    /**
     * Called with the popup container each time showPopup runs.
     */
    abstract fun onBindPopUp(view: View, item: SubItem)

    /**
     * Start and end colours that scaleMarker blends between.
     */
    @get:ColorInt
    abstract val pinColorFrom: Int

    @get:ColorInt
    abstract val pinColorTo: Int

    @get:Px
    abstract val pinWidth: Int

    @get:Px
    abstract val pinHeight: Int

    /**
     * Called from every onCreate, so a screen re-created after a configuration change reports the
     * event again.
     */
    abstract fun trackMapOpenedEvent()

    private fun addClusters(map: GoogleMap, restored: Boolean) {
        // Fills metrics with the real size of the default display; if the service or display is
        // missing, metrics keeps its zero default fields.
        ContextCompat.getSystemService(this, DisplayManager::class.java)
            ?.getDisplay(Display.DEFAULT_DISPLAY)
            ?.getRealMetrics(metrics)

        // Point the map's listeners at the listeners implemented by the cluster
        // manager.
        map.setOnCameraIdleListener(clusterManager)
        clusterManager.renderer = renderer
        // The view-based algorithm gets the full screen size in pixels, for example 1080 by 2400.
        clusterManager.algorithm = NonHierarchicalViewBasedAlgorithm(
            metrics.widthPixels,
            metrics.heightPixels
        )
        clusterManager.setOnClusterItemClickListener { marker ->
            showPopup(marker)
            // Return false to allow default behaviour
            false
        }

        // On a cluster tap, the camera fits the bounds of all items in that cluster.
        clusterManager.setOnClusterClickListener { cluster ->
            val builder = LatLngBounds.builder()
            for (item in cluster.items) {
                builder.include(item.position)
            }
            val bounds = builder.build()
            try {
                // The padding here is 100 raw pixels, while the start-up bounds use 100 dp; a
                // failure from the camera call is printed and the click is still consumed.
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The click is consumed
            true
        }

        try {
            // The selected item is left out here when the screen starts fresh, because it is then
            // added on its own as a pin; a restored screen adds it with the rest. The filter relies
            // on SubItem equality.
            markers?.filter { item -> restored || item != selectedMarker }
                ?.let { list -> clusterManager.addItems(onRequestMarkersMapping(list)) }
        } catch (e: JSONException) {
            // If mapping throws JSONException, nothing from the list is added to the cluster
            // manager.
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A saved state means the screen is being re-created, so the camera move and the separate
        // selected pin are skipped.
        val restored = savedInstanceState != null

        // The layout is attached straight into the popup container.
        LayoutInflater.from(this).inflate(onAttachPopUp(), findViewById<FrameLayout>(R.id.popup), true)

        val supportFragment =
            supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // Registers onMapReady, which styles the map and sets its zoom limits; the coroutine below
        // asks for the map a second time so that it can suspend until the map is ready.
        supportFragment.getMapAsync(this)
        markers = mapData
        boundaries = intent.extras?.getParcelable<LatLngBounds>("boundaries")
        info = intent.extras?.getParcelable("INFO")
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setHomeIcon(R.drawable.ic_arrow_back)
        // Upper-cased in the default locale; the title becomes null if the "TITLE" extra is
        // absent.
        findViewById<TextView>(R.id.tvToolbarTitle).text =
            intent.extras?.getString("TITLE")?.toUpperCase(Locale.getDefault())
        trackMapOpenedEvent()
        lifecycle.coroutineScope.launchWhenCreated {
            // Suspends until the fragment hands over the map, then resumes with it.
            mapObject = suspendCancellableCoroutine { cont ->
                supportFragment.getMapAsync {
                    cont.resume(it)
                }
            }
            mapObject?.uiSettings?.isMapToolbarEnabled = false

            if (!restored) {

                mapObject?.apply {

                    // Suspends until the map reports that it has loaded, so the camera moves below
                    // run on a loaded map.
                    suspendCoroutine { cont ->
                        setOnMapLoadedCallback {
                            cont.resume(Unit)
                        }
                    }
                }

                val marker = selectedMarker

                // show popup and zoom in selected markers
                if (marker != null) {
                    // The selected item is mapped and added on its own; addClusters leaves it out
                    // of the list on a fresh start, so it is not added twice.
                    val pin = onRequestMarkerMapping(marker)
                    clusterManager.addItem(pin)

                    currentMarker = pin

                    // Zoom level 16 on the item; a missing location falls back to 0.0, 0.0.
                    mapObject?.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(
                                marker.location?.latitude ?: 0.0,
                                marker.location?.longitude ?: 0.0
                            ), 16f
                        )
                    )

                    showPopup(pin)
                } else {
                    // The padding is converted from dp, for example 100 × 3.0 density = 300 px.
                    boundaries?.let {
                        mapObject?.animateCamera(
                            CameraUpdateFactory.newLatLngBounds(
                                it,
                                (100 * resources.displayMetrics.density).toInt()
                            )
                        )
                    }
                }
            }

            // Runs after the optional camera move; restored is passed on so the selected item is
            // kept in the list on re-creation.
            mapObject?.let { addClusters(it, restored) }
        }
    }

    override fun showCustomToolbar(show: Boolean) {
        // The argument is not read; the custom toolbar is made visible whenever this is called.
        mRlCustomToolbar?.visibility = View.VISIBLE
    }

    override fun onMapReady(map: GoogleMap) {
        map.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                this,
                R.raw.map_style_gray
            )
        )
        map.setOnMapClickListener { hidePopup() }
        // Set at once: the map keeps one OnMapLoadedCallback, and onCreate's coroutine sets its own.
        // The zoom range is 0 to 20, with pinch zoom on and the on-screen zoom buttons off.
        map.setMinZoomPreference(0.0f)
        map.setMaxZoomPreference(20.0f)
        map.uiSettings.isZoomGesturesEnabled = true
        map.uiSettings.isZoomControlsEnabled = false
        map.uiSettings.isMapToolbarEnabled = false
        mapObject = map
    }

    /**
     * Drives a 300 ms float animation from 1.0 to 1.2, or back from 1.2 to 1.0.
     */
    @ColorInt
    private fun scaleMarker(
        marker: Marker,
        scale: Boolean
    ) {
        val colorAnimation = if (scale) ValueAnimator.ofFloat(1.0f, 1.2f)
        else ValueAnimator.ofFloat(1.2f, 1.0f)
        colorAnimation.duration = 300    // milliseconds
        colorAnimation.interpolator = DecelerateInterpolator()

        colorAnimation.addUpdateListener { animator ->
            try {
                val f = animator.animatedValue as Float
                // The blend weight follows the fraction when scaling and one minus the fraction
                // otherwise, so at fraction 0.25 the weight is 0.25 going up and 0.75 going down.
                @ColorInt
                val blended = ColorUtils.blendARGB(
                    pinColorFrom, pinColorTo, if (scale) colorAnimation.animatedFraction
                    else 1 - colorAnimation.animatedFraction
                )
            } catch (_: Exception) {
            }
        }
        colorAnimation.start()
    }

    /**
     * First clears scaled on the previous marker and asks the renderer for its icon, then does the
     * same with scaled set to true for the new one; the casts assume every marker is a T made by
     * the mapping functions.
     */
    private fun animateMarker(marker: ScalableMarker) {
        currentMarker?.let {
            renderer?.getIcon((it as T).apply { scaled = false })
        }

        renderer?.getIcon((marker as T).apply { scaled = true })
        currentMarker = marker
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.map_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The info action is shown only when an "INFO" extra was given.
        info?.let {
            menu?.findItem(R.id.action_info)?.isVisible = true
        } ?: kotlin.run {
            menu?.findItem(R.id.action_info)?.isVisible = false
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_info -> {
                info?.let {
                    AlertDialog.Builder(this)
                        .setTitle(it.title)
                        .setMessage(it.message)
                        .setPositiveButton(R.string.ok, null)
                        .create().show()
                }
                // Reports the item as handled even when info is null.
                true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Shared by a cluster item tap and the start-up selection, and passes the container to
     * onBindPopUp.
     */
    private fun showPopup(marker: ScalableMarker) {
        animateMarker(marker)
        val popupViewContainer = findViewById<FrameLayout>(R.id.popup)
        onBindPopUp(popupViewContainer, marker.subItem)
    }

    private fun hidePopup() {
        // Fades only the alpha of the container over 300 ms; the view stays in the layout.
        findViewById<FrameLayout>(R.id.popup).animate().alpha(0.0f).setDuration(300)

        // Shrinks the pin that was enlarged and forgets it, so the next showPopup has no earlier
        // marker to reset.
        currentMarker?.let {
            renderer?.getIcon((it as T).apply { scaled = false })
        }
        currentMarker = null
    }

    override fun onStop() {
        super.onStop()

        mapObject = null
        // The shared list is emptied once the screen is finished; a screen re-created after a
        // configuration change reads it again in onCreate.
        if (isFinishing) mapData = emptyList()
    }

    /**
     * A member extension, so it can only be used within this activity and its subclasses.
     */
    fun View.gone() {
        visibility = View.GONE
    }

    fun View.visible() {
        visibility = View.VISIBLE
    }
}
