package no.peldero.testing

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The host's part of the Maps SDK (set in robolectric.properties): the map fragment answers each
 * getMapAsync callback with the map that the test hands it, as the SDK does once its map is ready.
 */
@Implements(SupportMapFragment::class)
class ShadowSupportMapFragment {
    private val callbacks = mutableListOf<OnMapReadyCallback>()
    var map: GoogleMap? = null
        set(value) {
            field = value
            callbacks.forEach { it.onMapReady(value!!) }
        }

    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) {
        map?.let { callback.onMapReady(it) } ?: callbacks.add(callback)
    }
}
