/*
 * Base for titled widget feed items; subclasses override the title getter, and Gson skips the
 * transient field.
 */
package no.peldero.core.cityPulseWidget

import no.peldero.core.nyheter.pojo.FeedItem

open class CityPulseWidgetTitle : FeedItem() {

    @Transient
    open val cityPulseWidgetTitle: String = ""

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()
}
