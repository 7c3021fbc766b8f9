/*
 * Pairs up to two widget nodes as one feed row, taking its title from the first node and reporting
 * the row item type. Equality and hashing add both nodes to the base state, and a missing second
 * node hashes as 0.
 */
package no.peldero.core.cityPulseWidget

import no.peldero.core.nyheter.core.FeedItemType

data class CityPulseWidgetRow(
    val first: CityPulseWidgetNode,
    val second: CityPulseWidgetNode?
) : CityPulseWidgetTitle() {

    /**
     * The second node never affects the title.
     */
    override val cityPulseWidgetTitle: String get() = first.cityPulseWidgetTitle

    override fun getType(): FeedItemType = FeedItemType.CITY_PULSE_WIDGET_ROW

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as CityPulseWidgetRow

        if (first != other.first) return false
        if (second != other.second) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + first.hashCode()
        result = 31 * result + (second?.hashCode() ?: 0)
        return result
    }
}
