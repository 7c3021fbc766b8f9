package no.peldero.core.citypulse.api

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson

import java.io.IOException

import no.peldero.core.citypulse.dto.CityPulseItem
import no.peldero.core.citypulse.dto.CityPulseResponse

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Loads the city pulse cards and the snow plowing map segments from absolute URLs. Both calls
 * block, so callers run them on an IO dispatcher.
 */
class CityPulseProvider(
    private val gson: Gson,
    private val httpClient: OkHttpClient
) {

    /**
     * The body is `{"data": [CityPulseItem, …]}`.
     */
    fun fetchItems(url: String): List<CityPulseItem> =
        gson.fromJson(fetch(url), CityPulseResponse::class.java).data

    /**
     * The body is `{"data": [[[lng, lat], …], …]}`: one list of points per segment, each point in
     * [longitude, latitude] order like the boundary boxes.
     */
    fun fetchMapSegments(url: String): List<List<LatLng>> =
        gson.fromJson(fetch(url), MapSegmentsResponse::class.java).data
            .map { segment -> segment.map { point -> LatLng(point[1], point[0]) } }

    private fun fetch(url: String): String =
        httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            response.body!!.string()
        }

    private data class MapSegmentsResponse(val data: List<List<List<Double>>> = emptyList())
}
