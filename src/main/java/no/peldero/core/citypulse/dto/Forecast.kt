/*
 * Parcels the nullable predictions through writeParcelable. createFromParcel reads it back with
 * the Predictions class loader, so null predictions come back as null.
 */
package no.peldero.core.citypulse.dto

import android.os.Parcel
import android.os.Parcelable

data class Forecast(val predictions: Predictions? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(predictions, flags)
    }

    companion object CREATOR : Parcelable.Creator<Forecast> {
        override fun createFromParcel(parcel: Parcel) =
            Forecast(parcel.readParcelable(Predictions::class.java.classLoader))

        override fun newArray(size: Int) = arrayOfNulls<Forecast>(size)
    }
}
