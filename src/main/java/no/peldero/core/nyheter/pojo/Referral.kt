/*
 * Holds an optional referral link and a counter, null and 0 by default.
 */
package no.peldero.core.nyheter.pojo

import android.os.Parcel
import android.os.Parcelable

data class Referral(
        val link: String? = null,
        val counter: Int = 0
): Parcelable {

  override fun describeContents(): Int {
    return 0
  }

  /**
   * The link is written as a string and the counter as an int.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(link)
    dest.writeInt(counter)
  }

  companion object {

    @JvmField
    val CREATOR = object : Parcelable.Creator<Referral> {

      override fun createFromParcel(source: Parcel): Referral {
        // Reads the link string and then the counter int, matching the write order.
        return Referral(
                source.readString(),
                source.readInt()
        )
      }

      override fun newArray(size: Int): Array<Referral?> = arrayOfNulls(size)
    }
  }
}
