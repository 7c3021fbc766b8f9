package no.peldero.core.citypulse

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.VisibleRegion
import com.xwray.groupie.GroupieAdapter
import no.peldero.core.R
import no.peldero.core.citypulse.dto.CityPulseItemType
import no.peldero.core.citypulse.ui.CityPulseDashboardActivity
import no.peldero.core.citypulse.ui.SnowPlowingMapActivity
import no.peldero.core.citypulse.ui.TrafficMessagesMapActivity
import no.peldero.core.citypulse.ui.WaterTemperatureMapActivity
import no.peldero.core.citypulse.ui.items.CityPulseHeaderItem
import no.peldero.testing.AppTest
import no.peldero.testing.ShadowSupportMapFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.anyInt
import org.mockito.MockedStatic
import org.mockito.Mockito
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import java.time.Duration

/**
 * The maps draw nothing here: each test does the host's part, handing the screen's map fragment a
 * mocked GoogleMap and firing the map's callbacks, and checks what the app asks of the map. The
 * Maps SDK's factories, which the SDK sets up when a real map view starts, answer with mocks.
 */
class CityPulseMapsTest : AppTest() {
    private val sdk = mutableListOf<MockedStatic<*>>()
    private val bounds = mutableListOf<LatLngBounds>()

    @Before
    fun mapsSdk() {
        sdk += Mockito.mockStatic(CameraUpdateFactory::class.java).apply {
            `when`<CameraUpdate> { CameraUpdateFactory.newLatLngBounds(any(), anyInt()) }.thenAnswer {
                bounds += it.getArgument<LatLngBounds>(0)
                mock(CameraUpdate::class.java)
            }
            `when`<CameraUpdate> { CameraUpdateFactory.newLatLngZoom(any(), Mockito.anyFloat()) }
                .thenReturn(mock(CameraUpdate::class.java))
        }
        sdk += Mockito.mockStatic(BitmapDescriptorFactory::class.java).apply {
            `when`<BitmapDescriptor> { BitmapDescriptorFactory.fromBitmap(any()) }.thenReturn(mock(BitmapDescriptor::class.java))
        }
    }

    @After
    fun closeSdk() = sdk.forEach { it.close() }

    /** Opens the dashboard and taps the map button of the card of [type]. */
    private fun openMapOf(type: CityPulseItemType): Activity = startedActivity(tapOnDashboard(type))

    /** Opens the dashboard and taps the map button of the card of [type], or the card's row [subItem]; returns the dashboard. */
    private fun tapOnDashboard(type: CityPulseItemType, subItem: Int? = null): Activity {
        CityPulseDashboardActivity.open(app, "Bypuls")
        val dashboard = launch(CityPulseDashboardActivity::class.java, shadowOf(app as Application).nextStartedActivity).get()
        val list = dashboard.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as GroupieAdapter
        waitUntil { adapter.itemCount > 0 }
        val position = (0 until adapter.itemCount).first { (adapter.getItem(it) as Any as? CityPulseHeaderItem)?.item?.type == type }
        if (subItem == null) row(list, position).findViewById<View>(R.id.map).performClick()
        else row(list, position + 1 + subItem).performClick()
        return dashboard
    }

    /** A map as the SDK hands it over, its camera over Vesterfjord; fires the loaded callback that a [fresh] screen waits for. */
    private fun mapReady(screen: FragmentActivity, markers: MutableMap<Marker, MarkerOptions> = mutableMapOf(), fresh: Boolean = true): GoogleMap {
        val map = mock(GoogleMap::class.java, Mockito.RETURNS_DEEP_STUBS)
        Mockito.`when`(map.cameraPosition).thenReturn(CameraPosition(LatLng(63.11, 10.236), 12f, 0f, 0f))
        val visible = LatLngBounds(LatLng(63.0, 10.0), LatLng(63.2, 10.5))
        Mockito.`when`(map.projection.visibleRegion)
            .thenReturn(VisibleRegion(visible.southwest, visible.southwest, visible.northeast, visible.northeast, visible))
        Mockito.`when`(map.addMarker(any())).thenAnswer { call ->
            val options = call.getArgument<MarkerOptions>(0)
            mock(Marker::class.java).also {
                Mockito.`when`(it.position).thenReturn(options.position)
                markers[it] = options
            }
        }
        Shadow.extract<ShadowSupportMapFragment>(screen.supportFragmentManager.findFragmentById(R.id.map)).map = map
        waitUntil { true }
        if (fresh) {
            val loaded = ArgumentCaptor.forClass(GoogleMap.OnMapLoadedCallback::class.java)
            verify(map, Mockito.atLeastOnce()).setOnMapLoadedCallback(loaded.capture())
            loaded.value.onMapLoaded()
        }
        return map
    }

    private fun GoogleMap.calls(name: String) = Mockito.mockingDetails(this).invocations.count { it.method.name == name }

    @Test
    fun snowPlowingMapDrawsTheFetchedSegmentsInTheCardsBox() {
        val screen = openMapOf(CityPulseItemType.SnowPlow) as SnowPlowingMapActivity
        val map = mapReady(screen)
        waitUntil { map.calls("addPolyline") == 3 }

        val lines = ArgumentCaptor.forClass(PolylineOptions::class.java)
        verify(map, Mockito.times(3)).addPolyline(lines.capture())
        assertEquals(listOf(LatLng(63.109, 10.196), LatLng(63.112, 10.201), LatLng(63.114, 10.207), LatLng(63.117, 10.213)),
            lines.allValues[0].points)
        assertEquals(listOf(4, 4, 3), lines.allValues.map { it.points.size })
        // The camera fits the card's boundary box.
        waitUntil { map.calls("animateCamera") == 1 }
        assertEquals(LatLngBounds(LatLng(63.09, 10.19), LatLng(63.125, 10.27)), bounds.single())
    }

    /**
     * The camera settles (the map tells its idle listener, which clusters and places the [count]
     * pins) and the user taps the pin [at]; returns the map and the screen's popup.
     */
    private fun tapPin(screen: FragmentActivity, count: Int, at: LatLng, fresh: Boolean = true): Pair<GoogleMap, View> {
        val markers = mutableMapOf<Marker, MarkerOptions>()
        val map = mapReady(screen, markers, fresh)
        val idle = ArgumentCaptor.forClass(GoogleMap.OnCameraIdleListener::class.java)
        waitUntil { map.calls("setOnCameraIdleListener") == 1 }
        verify(map).setOnCameraIdleListener(idle.capture())
        idle.value.onCameraIdle()
        waitUntil { markers.size == count }

        val tap = ArgumentCaptor.forClass(GoogleMap.OnMarkerClickListener::class.java)
        verify(map, Mockito.atLeastOnce()).setOnMarkerClickListener(tap.capture())
        tap.value.onMarkerClick(markers.keys.first { markers[it]!!.position == at })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        return map to screen.findViewById(R.id.popup)
    }

    @Test
    fun tappingATrafficMarkerShowsItsPopup() {
        val screen = openMapOf(CityPulseItemType.TrafficMessages) as TrafficMessagesMapActivity
        val (map, popup) = tapPin(screen, 4, LatLng(63.117, 10.205))
        assertEquals(1f, popup.alpha)
        assertEquals("Elvebakkvegen mellom Kvernhusbekken og Lundheim", popup.findViewById<TextView>(R.id.locationDescriptor).text)
        assertEquals("Manuell dirigering på dagtid.", popup.findViewById<TextView>(R.id.description).text)
        // The zoom range is set on the map, not in a loaded callback that the screen's later one replaces.
        verify(map).setMaxZoomPreference(20f)
    }

    @Test
    fun tappingABathingSpotShowsItsWaterTemperature() {
        val screen = openMapOf(CityPulseItemType.WaterTemperature) as WaterTemperatureMapActivity
        val popup = tapPin(screen, 3, LatLng(63.112, 10.241)).second
        assertEquals("Storvika badestrand", popup.findViewById<TextView>(R.id.popupLabel).text)
        assertEquals("17°", popup.findViewById<TextView>(R.id.popupValue).text)
    }

    @Test
    fun aMapOpenedOnOneMessageShowsEveryMessageAgainWhenRecreated() {
        // The first traffic message's row opens the map on it; the screen is then re-created, as
        // after a rotation.
        val screen = Robolectric.buildActivity(
            TrafficMessagesMapActivity::class.java, started(tapOnDashboard(CityPulseItemType.TrafficMessages, 0))
        ).setup()
        screen.recreate()
        val popup = tapPin(screen.get(), 4, LatLng(63.109, 10.236), fresh = false).second
        assertEquals("Havneveien ved Storvika bru", popup.findViewById<TextView>(R.id.locationDescriptor).text)
    }
}
