/*
 * Holds a named menu target with a type, optional URL and default flag, and makes it Parcelable so
 * it can be passed through Intents between Android components.
 */
package no.peldero.core.deepLink

import android.os.Parcel
import android.os.Parcelable

import no.peldero.core.nyheter.core.MenuItemType

data class DeepLink(val name: String, val type: MenuItemType, val url: String? = null, val isDefault: Boolean = false) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        // Stored by constant name and read back with valueOf.
        out.writeString(type.name)
        out.writeString(url)
        // Stored as 1 or 0, and any non-zero int reads back as true.
        out.writeInt(if (isDefault) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeepLink> = object : Parcelable.Creator<DeepLink> {
            // Must read fields in writeToParcel's order.
            override fun createFromParcel(parcel: Parcel): DeepLink {
                return DeepLink(
                    name = parcel.readString(),
                    type = MenuItemType.valueOf(parcel.readString()),
                    url = parcel.readString(),
                    isDefault = parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<DeepLink?> {
                return arrayOfNulls(size)
            }
        }
    }
}
