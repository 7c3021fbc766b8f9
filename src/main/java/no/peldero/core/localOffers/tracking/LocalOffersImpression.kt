/*
 * Holds one widget's impression measurements, which can be passed as a Parcelable or serialized by
 * Gson under the snake_case keys given.
 */
package no.peldero.core.localOffers.tracking

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Collections are mutable so the tracker fills them in place, and clicked and viewed keep their
 * field names as JSON keys.
 */
@Parcelize
data class LocalOffersImpression(
    @SerializedName("widget_view")
    val widgetView: Int = 1,

    @SerializedName("platform_type")
    val platformType: String = "android",

    @SerializedName("spot_time")
    val spotTime: MutableMap<String, Float> = mutableMapOf(),

    val clicked: MutableSet<Long> = mutableSetOf(),

    val viewed: MutableList<Long> = mutableListOf()
) : Parcelable
