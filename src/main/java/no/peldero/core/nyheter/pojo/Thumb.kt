/*
 * Wraps a single thumbnail URL as a Parcelable; writeToParcel stores only the url string, and
 * CREATOR reads that one string back to rebuild it.
 */
package no.peldero.core.nyheter.pojo

import android.os.Parcel
import android.os.Parcelable

data class Thumb(val url: String) : Parcelable {

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(url)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Thumb> = object : Parcelable.Creator<Thumb> {
      override fun createFromParcel(source: Parcel) = source.run { Thumb(readString()) }
      override fun newArray(size: Int) = arrayOfNulls<Thumb>(size)
    }
  }
}
