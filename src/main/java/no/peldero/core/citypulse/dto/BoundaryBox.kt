/*
 * Writes the two corner lists to a Parcel as double arrays, ne first. createFromParcel reads them
 * back in that same order, so the two sides must stay matched.
 */
package no.peldero.core.citypulse.dto

import android.os.Parcel
import android.os.Parcelable

/**
 * Map box given by its north-east and south-west corners, each as [longitude, latitude].
 */
data class BoundaryBox(
    val ne: List<Double> = emptyList(),
    val sw: List<Double> = emptyList()
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDoubleArray(ne.toDoubleArray())
        parcel.writeDoubleArray(sw.toDoubleArray())
    }

    companion object CREATOR : Parcelable.Creator<BoundaryBox> {
        /**
         * Both arrays are written non-null, even when empty, so the !! holds for parcels this
         * class wrote.
         */
        override fun createFromParcel(parcel: Parcel) = BoundaryBox(
            parcel.createDoubleArray()!!.toList(),
            parcel.createDoubleArray()!!.toList()
        )

        override fun newArray(size: Int) = arrayOfNulls<BoundaryBox>(size)
    }
}
