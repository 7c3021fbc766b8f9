/*
 * Describes a side-menu entry that may hold nested child entries, and parcels it for passing
 * between Android components. writeToParcel and CREATOR must keep the same field order, and
 * children are written and read recursively, with each child handling its own subtree. equals and
 * hashCode compare the children array by its contents, element by element, where a data class
 * would compare arrays by reference.
 */
package no.peldero.core.nyheter.pojo

import android.os.Parcel
import android.os.Parcelable
import java.util.Arrays
import no.peldero.core.nyheter.core.MenuItemType

data class SideMenuItem(
  val name: String,
  val sourceId: Long = 0L,
  val type: MenuItemType,
  val url: String? = null,
  var isDefault: Boolean = false,
  val children: Array<SideMenuItem>? = arrayOf()
) : Parcelable {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SideMenuItem) return false

    if (name != other.name) return false
    if (sourceId != other.sourceId) return false
    if (type != other.type) return false
    if (url != other.url) return false
    if (isDefault != other.isDefault) return false
    // A null array matches only another null array; otherwise two arrays match when they have the
    // same length and each pair of elements is equal by this same equals.
    if (children != null) {
      if (other.children == null) return false
      if (!Arrays.equals(children, other.children)) return false
    } else if (other.children != null) return false

    return true
  }

  override fun hashCode(): Int {
    var result = name.hashCode()
    result = 31 * result + sourceId.hashCode()
    result = 31 * result + type.hashCode()
    result = 31 * result + (url?.hashCode() ?: 0)
    result = 31 * result + isDefault.hashCode()
    // Null children hash to the fixed value 121.
    result = 31 * result + (children?.let { Arrays.hashCode(it) } ?: 121)
    return result
  }

  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<SideMenuItem> = object : Parcelable.Creator<SideMenuItem> {
      override fun createFromParcel(source: Parcel) = source.run {
        SideMenuItem(
            readString(),
            readLong(),
            MenuItemType.valueOf(readString()),
            readString(),
            readInt() != 0,
            if (readInt() != 0) Array(readInt()) { SideMenuItem.CREATOR.createFromParcel(source) } else null
        )
      }

      override fun newArray(size: Int) = arrayOfNulls<SideMenuItem>(size)
    }
  }

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int): Unit = dest.run {
    writeString(name)
    writeLong(sourceId)
    writeString(type.name)
    writeString(url)
    writeInt(if (isDefault) 1 else 0)
    if (children == null) writeInt(0)
    else {
      writeInt(1)
      val length = children.size
      writeInt(length)
      children.forEach { it.writeToParcel(this, flags) }
    }
  }
}
