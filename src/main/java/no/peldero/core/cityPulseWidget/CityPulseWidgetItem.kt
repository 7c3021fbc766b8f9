/*
 * Holds one widget entry for the feed: its arrangement, header flag, title, optional link and the
 * list of nodes it shows. Equality and hashing fold in the FeedItem base state plus every field,
 * so two entries match only when both levels agree.
 */
package no.peldero.core.cityPulseWidget

import no.peldero.core.nyheter.pojo.FeedItem

data class CityPulseWidgetItem(
    val arrangement: String,
    val items: List<CityPulseWidgetNode>,
    val link: String? = null,
    val showHeader: Boolean,
    val title: String
) : FeedItem() {

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so a subclass instance never equals this one.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as CityPulseWidgetItem

        if (arrangement != other.arrangement) return false
        if (items != other.items) return false
        if (link != other.link) return false
        if (showHeader != other.showHeader) return false
        if (title != other.title) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + arrangement.hashCode()
        result = 31 * result + items.hashCode()
        result = 31 * result + (link?.hashCode() ?: 0)
        result = 31 * result + showHeader.hashCode()
        result = 31 * result + title.hashCode()
        return result
    }
}
