/*
 * Describes one quick link in the feed, read from JSON by Gson, where deep_link and image_url map
 * to deepLink and imageUrl, and passed between components as a Parcelable. writeToParcel writes
 * the fields in declaration order, with a presence flag before the optional DeepLink, and CREATOR
 * rebuilds the item by reading them in exactly that order.
 */
package no.peldero.core.nyheter.pojo

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import no.peldero.core.deepLink.DeepLink
import no.peldero.core.deepLink.isValid

data class QuickLinkItem(
        val id: Int,
        var header: String,
        val name: String?,
        val url: String?,
        @SerializedName("deep_link") val deepLink: DeepLink?,
        @SerializedName("image_url") val imageUrl: String?
) : FeedItem(), Parcelable {

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }

  /**
   * True only for a non-null, non-empty url; a url of only spaces still counts as valid.
   */
  val urlIsValid: Boolean
    get() = !url.isNullOrEmpty()

  /**
   * Calls the imported isValid extension on a DeepLink that may be null.
   */
  val deepLinkIsValid: Boolean
    get() = deepLink.isValid()

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(id)
    dest.writeString(header)
    dest.writeString(name)
    dest.writeString(url)
    // Writes 0 when no DeepLink follows, 1 when its fields follow.
    if (deepLink == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      deepLink.writeToParcel(dest, flags)
    }
    dest.writeString(imageUrl)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<QuickLinkItem> {

      override fun createFromParcel(source: Parcel): QuickLinkItem {
        // The flag is read before the DeepLink, so any reordering in writeToParcel must be
        // mirrored here.
        return QuickLinkItem(
                source.readInt(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() == 0) null else DeepLink.CREATOR.createFromParcel(source),
                source.readString()
        )
      }

      override fun newArray(size: Int): Array<QuickLinkItem?> = arrayOfNulls(size)
    }
  }
}
