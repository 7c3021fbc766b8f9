/*
 * Holds an id and title that Android can pass between components in a Parcel, defaulting to 0 and
 * an empty title when built without arguments.
 */
package no.peldero.core.nyheter.pojo

import android.os.Parcel
import android.os.Parcelable

data class PersonalizationItem(
        var id: Long = 0,
        var title: String = ""
) : Parcelable {

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeLong(id)
    dest.writeString(title)
  }

  companion object {

    @JvmField
    val CREATOR = object : Parcelable.Creator<PersonalizationItem> {

      override fun createFromParcel(source: Parcel): PersonalizationItem {
        // Reads in the order writeToParcel wrote: the long id first, then the title string.
        return PersonalizationItem(
                source.readLong(),
                source.readString()
        )
      }

      override fun newArray(size: Int): Array<PersonalizationItem?> = arrayOfNulls(size)
    }
  }

}
