/*
 * Carries a tab's optional title and its position as a Parcelable, writing the title first and the
 * position second, and reading them back in that order.
 */
package no.peldero.core.citypulse.dto

import android.os.Parcel
import android.os.Parcelable

data class TabInfo(
        val title: String? = null,
        val position: Int) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TabInfo> = object : Parcelable.Creator<TabInfo> {

            // The string must be read before the int, matching writeToParcel; reading them in the
            // other order would misread the parcel.
            override fun createFromParcel(parcel: Parcel): TabInfo {
                return parcel.run {
                    TabInfo(readString(),
                            readInt())
                }
            }

            override fun newArray(size: Int): Array<TabInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(title)
            writeInt(position)
        }
    }
}
