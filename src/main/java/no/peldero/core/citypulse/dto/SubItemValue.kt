/*
 * Holds one reading (a value with its unit), an optional map URL and two optional timestamps. Gson
 * parses it from JSON, and Android passes it between components as a Parcelable. Both dates are
 * parsed through StringDateTypeAdapter. The parcel code writes and reads the five fields in one
 * fixed order.
 */
package no.peldero.core.citypulse.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import no.peldero.core.nyheter.json.StringDateTypeAdapter
import java.util.Date

data class SubItemValue(@JsonAdapter(StringDateTypeAdapter::class) val preparedAt: Date?,
                        val map_url: String?,
                        val value: String?,
                        val unit: String?,
                        @SerializedName("last_activity_at")
                        @JsonAdapter(StringDateTypeAdapter::class) val lastActivityAt: Date? = null) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubItemValue> = object : Parcelable.Creator<SubItemValue> {

            // Fields must be read in exactly the order writeToParcel writes them. A null date
            // written with writeSerializable comes back as null.
            override fun createFromParcel(parcel: Parcel): SubItemValue {
                return parcel.run {
                    SubItemValue(
                            readSerializable() as Date?,
                            readString(),
                            readString(),
                            readString(),
                            readSerializable() as Date?)
                }
            }

            override fun newArray(size: Int): Array<SubItemValue?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeSerializable(preparedAt)
            writeString(map_url)
            writeString(value)
            writeString(unit)
            writeSerializable(lastActivityAt)
        }
    }
}
