/*
 * A NewsItem that init marks with the READ_MORE view and the GROUP type, tied to one
 * GroupNewsItem.
 */
package no.peldero.core.nyheter.pojo

import no.peldero.core.nyheter.core.FeedItemType
import no.peldero.core.nyheter.core.FeedItemView

class ReadMore(val groupItem: GroupNewsItem) : NewsItem() {

  init {
    view = FeedItemView.READ_MORE
    type = FeedItemType.GROUP
  }

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }

  override fun equals(other: Any?): Boolean {
    // A null or non-ReadMore argument makes the cast throw, and the catch turns that into false.
    return try {
      (other as ReadMore).groupItem == groupItem
    } catch (exception: Throwable) {
      false
    }
  }

  override fun hashCode(): Int {
    // Adds the group item's hash to the hash inherited from NewsItem.
    var result = super.hashCode()
    result = 31 * result + groupItem.hashCode()
    return result
  }
}
