package no.peldero.core.nyheter.pojo

import android.os.Parcel
import android.os.Parcelable

data class Source(
  val type: String?,
  val name: String?,
  val favicon: String?,
  val image: String?
) : Parcelable {

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Source> = object : Parcelable.Creator<Source> {
      override fun createFromParcel(source: Parcel) = source.run { Source(readString(), readString(), readString(), readString()) }
      override fun newArray(size: Int) = arrayOfNulls<Source>(size)
    }
  }

  /**
   * This write order must match the read order in CREATOR: type, name, favicon, image. Any of them
   * may be null.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
    writeString(type)
    writeString(name)
    writeString(favicon)
    writeString(image)
  }
}
