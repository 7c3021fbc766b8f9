/*
 * Groups up to two QuickLinkItems into one feed row whose getType reports QUICK_LINK_GRID_ROW.
 */
package no.peldero.core.nyheter.pojo

import no.peldero.core.nyheter.core.FeedItemType

data class QuickLinkGridRow(
        val first: QuickLinkItem,
        val second: QuickLinkItem?
) : FeedItem() {

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }

  override fun getType(): FeedItemType = FeedItemType.QUICK_LINK_GRID_ROW

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    // Inherited FeedItem state must match before the items are compared.
    if (!super.equals(other)) return false

    other as QuickLinkGridRow

    if (first != other.first) return false
    if (second != other.second) return false

    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + first.hashCode()
    // A null second item adds 0, so two rows with equal first items and both seconds null get
    // equal hashes.
    result = 31 * result + (second?.hashCode() ?: 0)
    return result
  }
}
