/*
 * Wraps the side menu's items in an array.
 */
package no.peldero.core.nyheter.pojo

data class SideMenu(
        val items: Array<SideMenuItem> = arrayOf()
) {
  /**
   * Compares the arrays by content, because the data class default would compare array references.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SideMenu) return false

    if (!items.contentEquals(other.items)) return false

    return true
  }

  override fun hashCode(): Int {
    return items.contentHashCode()
  }
}
