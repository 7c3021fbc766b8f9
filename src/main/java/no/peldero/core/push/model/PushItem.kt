/*
 * Holds one push notification's fields, which Gson fills from JSON using the snake_case names
 * given on three of them, and lets Android pass the item between components as a Parcelable. The
 * private parcel constructor must read values in exactly the order writeToParcel writes them:
 * message, type, url, title, menu item, deep link, notification id. A nullable enum or nested
 * object is preceded by an int flag, 0 for null and 1 for present, so reader and writer stay
 * aligned.
 */
package no.peldero.core.push.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import no.peldero.core.deepLink.DeepLink
import no.peldero.core.nyheter.pojo.SideMenuItem

data class PushItem(
    val message: String?,
    val type: PushItemType?,
    val url: String?,
    val title: String?,
    @SerializedName("menu_item") val menuItem: SideMenuItem?,
    @SerializedName("deep_link") val deepLink: DeepLink?,
    @SerializedName("push_notification_id") val pushNotificationId: String?
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().let {
            // The type travels as its enum constant name, such as "CityPulse", not its value
            // field. So valueOf throws if that name no longer exists in PushItemType.
            if (it == 0) null else PushItemType.valueOf(parcel.readString()!!)
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let {
            // The nested object is read only after a 1 flag, matching the flag-then-object layout
            // used in writeToParcel.
            if (it == 0) null else SideMenuItem.CREATOR.createFromParcel(parcel)
        },
        parcel.readInt().let {
            if (it == 0) null else DeepLink.CREATOR.createFromParcel(parcel)
        },
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(message)
            if (type == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeString(type.name)
            }
            writeString(url)
            writeString(title)
            if (menuItem == null) {
                writeInt(0)
            } else {
                writeInt(1)
                menuItem.writeToParcel(this, flags)
            }
            if (deepLink == null) {
                writeInt(0)
            } else {
                writeInt(1)
                deepLink.writeToParcel(this, flags)
            }
            writeString(pushNotificationId)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Android's Parcelable machinery looks up CREATOR to rebuild instances through the private
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<PushItem> {
        override fun createFromParcel(parcel: Parcel): PushItem = PushItem(parcel)

        override fun newArray(size: Int): Array<PushItem?> = arrayOfNulls(size)
    }
}
