/*
 * Carries a read-only id and title through an Android Parcel, written as a long then a string and
 * read back by CREATOR in that same order.
 */
package no.peldero.core.nyheter.pojo

import android.os.Parcel
import android.os.Parcelable

/**
 * Kampanjer
 */
data class PromotionCategory(
        val id: Long,
        val title: String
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
    val CREATOR = object : Parcelable.Creator<PromotionCategory> {

      override fun createFromParcel(source: Parcel): PromotionCategory {
        return PromotionCategory(
                source.readLong(),
                source.readString()
        )
      }

      override fun newArray(size: Int): Array<PromotionCategory?> = arrayOfNulls(size)
    }
  }

}
