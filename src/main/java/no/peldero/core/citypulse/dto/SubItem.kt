/*
 * Models one item with text, timing, location, forecast and call-to-action fields, filled by Gson
 * from JSON and passed between Android components as a Parcelable. Gson maps the snake_case keys
 * through the serialized-name annotations and reads the date fields with StringDateTypeAdapter.
 * writeToParcel flattens the properties into a Parcel in a fixed order. The private Parcel
 * constructor, reached through CREATOR, reads them back in exactly that order, so the two must
 * always be changed together.
 */
package no.peldero.core.citypulse.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.util.Date
import no.peldero.core.nyheter.json.StringDateTypeAdapter

/**
 * Properties without defaults (id, type and the last five) must be passed on direct construction.
 * The Parcel constructor asserts type with !!, so a parcel holding a null type fails when read.
 */
data class SubItem constructor(
    val id: Long,
    val type: String,
    val message: String? = "",
    @JsonAdapter(StringDateTypeAdapter::class)
    val createdAt: Date? = null,
    @JsonAdapter(StringDateTypeAdapter::class)
    val expiresAt: Date? = null,
    val value: SubItemValue? = null,
    var imgURL: String? = null,
    val location: LocationValue? = null,
    var flag: String? = null,
    var dangerTideLevel: Boolean? = null,
    val forecast: Forecast? = null,
    var max_value: Int? = 0,
    var min_value: Int? = 0,
    val boundary_box: BoundaryBox? = null,
    @SerializedName("cta_visible")
    val ctaVisible: Boolean? = null,
    @SerializedName("cta_text")
    val ctaText: String? = null,
    @SerializedName("cta_url")
    val ctaUrl: String? = null,
    @SerializedName("location_descriptor")
    val locationDescriptor: String?,
    val description: String?,
    @SerializedName("validity_start")
    @JsonAdapter(StringDateTypeAdapter::class)
    val validityStart: Date?,
    @SerializedName("validity_end")
    @JsonAdapter(StringDateTypeAdapter::class)
    val validityEnd: Date?,
    val icon: String?
) : Parcelable {
    // Nullable nested values are preceded by an int marker: 0 for null, 1 for present
    private constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readSerializable() as Date?,
        parcel.readSerializable() as Date?,
        if (parcel.readInt() == 0) null else SubItemValue.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        if (parcel.readInt() == 0) null else LocationValue.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else Forecast.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else BoundaryBox.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readSerializable() as Date?,
        parcel.readSerializable() as Date?,
        parcel.readString()) {
    }

    /**
     * Strings go through writeString, which keeps null, and Dates through writeSerializable.
     * Nullable nested objects, Booleans and Ints first get an int marker, 0 for absent and 1 for
     * present, so the reader can tell null apart from a value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(type)
        parcel.writeString(message)
        parcel.writeSerializable(createdAt)
        parcel.writeSerializable(expiresAt)
        val value = this.value
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested object writes its fields inline, right after the marker, so its own
            // CREATOR reads them from the same position.
            value.writeToParcel(parcel, flags)
        }
        parcel.writeString(imgURL)
        val location = this.location
        if (location == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            location.writeToParcel(parcel, flags)
        }
        parcel.writeString(flag)
        // A local copy is needed because the property is a var, which cannot be smart-cast after
        // the null check.
        val dangerTideLevel = this.dangerTideLevel
        if (dangerTideLevel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The Boolean becomes a second int, and the reader turns any nonzero value back into
            // true. For example, false is written as 1 then 0, while null is written as a single
            // 0.
            parcel.writeInt(if (dangerTideLevel) 1 else 0)
        }
        val forecast = this.forecast
        if (forecast == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            forecast.writeToParcel(parcel, flags)
        }
        // max_value defaults to 0 but may still be null. Null writes just 0, while the value 0
        // writes 1 then 0, so both survive the round trip distinctly.
        val max_value = this.max_value
        if (max_value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(max_value)
        }
        val min_value = this.min_value
        if (min_value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(min_value)
        }
        val boundary_box = this.boundary_box
        if (boundary_box == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            boundary_box.writeToParcel(parcel, flags)
        }
        val ctaVisible = this.ctaVisible
        if (ctaVisible == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (ctaVisible) 1 else 0)
        }
        // The remaining four strings, two dates and final string follow without markers, matching
        // the last seven reads of the Parcel constructor.
        parcel.writeString(ctaText)
        parcel.writeString(ctaUrl)
        parcel.writeString(locationDescriptor)
        parcel.writeString(description)
        parcel.writeSerializable(validityStart)
        parcel.writeSerializable(validityEnd)
        parcel.writeString(icon)
    }

    /**
     * Returns 0, so no file descriptors are flagged among the written contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the static CREATOR field to rebuild SubItem instances from a Parcel. This
     * companion object supplies it under that name.
     */
    companion object CREATOR : Parcelable.Creator<SubItem> {
        override fun createFromParcel(parcel: Parcel): SubItem {
            return SubItem(parcel)
        }

        /**
         * Returns an array of nulls of the requested size, which Parcel fills when unparcelling
         * arrays of SubItem.
         */
        override fun newArray(size: Int): Array<SubItem?> {
            return arrayOfNulls(size)
        }
    }
}
