package no.peldero.core.nyheter.pojo

import java.util.Date

/**
 * A news article in a feed ("external", "internal", "commercial" and unknown types).
 */
open class NewsItem : FeedItem() {
    var uuid: String? = null
    var title: String? = null
    var link: String? = null
    var contentType: String? = null
    var description: String? = null
    var status: String? = null
    var image: String? = null
    var kicker: String? = null
    var isPremium: Boolean = false
    var categories: List<String?>? = null
    var tags: List<String>? = null
    var publishedAt: Date? = null
    var source: Source? = null
    var label: Label? = null

    /**
     * True when both items carry the same uuid, whatever else differs.
     */
    fun equalsUuid(other: NewsItem): Boolean = uuid == other.uuid

    data class Label(val title: String?, val template: Template?)

    data class Template(val fgColor: String?, val bgColor: String?, val icon: String?)
}
