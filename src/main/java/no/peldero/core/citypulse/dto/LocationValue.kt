/*
 * Parcels a named point whose coordinates may each be null. Latitude, longitude and name are read
 * back in the order they were written.
 */
package no.peldero.core.citypulse.dto

import android.os.Parcel
import android.os.Parcelable

data class LocationValue(
    val latitude: Double? = null,
    val longitude: Double? = null,
    val name: String? = null
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Each coordinate is preceded by an int marker: 0 for null, 1 for present.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (latitude == null) 0 else 1)
        latitude?.let { parcel.writeDouble(it) }
        parcel.writeInt(if (longitude == null) 0 else 1)
        longitude?.let { parcel.writeDouble(it) }
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<LocationValue> {
        /**
         * Each readInt consumes one presence marker and a 0 skips the double. For example,
         * {latitude=null, longitude=5.3} reads 0, then 1 and 5.3, then the name.
         */
        override fun createFromParcel(parcel: Parcel) = LocationValue(
            if (parcel.readInt() == 0) null else parcel.readDouble(),
            if (parcel.readInt() == 0) null else parcel.readDouble(),
            parcel.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<LocationValue>(size)
    }
}
