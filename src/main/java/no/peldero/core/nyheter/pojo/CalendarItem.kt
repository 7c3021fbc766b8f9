/*
 * Carries one calendar event through feeds and, as a Parcel, between screens. writeToParcel and
 * CREATOR must stay in step, because a parcel holds values by position only.
 */
package no.peldero.core.nyheter.pojo

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * An event from the calendar ("calendar"); handed to CalendarActivity as a parcel.
 */
data class CalendarItem(
    val uuid: String? = null,
    val title: String = "",
    val link: String = "",
    val image: String? = null,
    val occurrenceDate: Date? = null,
    val organizerId: Long = 0,
    val organizerName: String? = null
) : FeedItem(), Parcelable {

    /**
     * Compares by uuid only; two items whose uuids are both null count as equal.
     */
    fun equalsUuid(other: CalendarItem): Boolean = uuid == other.uuid

    /**
     * The field order here must match the read order in CREATOR.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(uuid)
        writeString(title)
        writeString(link)
        writeString(image)
        // The Date is written as Serializable, which allows null; the cast below restores it.
        writeSerializable(occurrenceDate)
        writeLong(organizerId)
        writeString(organizerName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CalendarItem> = object : Parcelable.Creator<CalendarItem> {
            override fun createFromParcel(source: Parcel) = source.run {
                // title and link are written from non-null Strings, so these !! reads hold on a
                // parcel this class wrote.
                CalendarItem(
                    readString(),
                    readString()!!,
                    readString()!!,
                    readString(),
                    readSerializable() as Date?,
                    readLong(),
                    readString()
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<CalendarItem>(size)
        }
    }
}
