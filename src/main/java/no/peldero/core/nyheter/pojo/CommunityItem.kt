/*
 * A community article as parsed from the feed, with its cover image and association nested.
 */
package no.peldero.core.nyheter.pojo

import java.util.Date

/**
 * An article from a local association ("community").
 */
data class CommunityItem(
    val url: String = "",
    val contentType: String = "",
    val title: String = "",
    val body: String? = null,
    val publishedAt: Date? = null,
    val coverImage: CoverImage? = null,
    val coverImageCropped: String? = null,
    val association: Association? = null,
    val source: Source? = null
) : FeedItem() {

    /**
     * Only this thumbnail URL is kept from the cover image.
     */
    data class CoverImage(val retinaThumbSrc: String?)

    data class Association(val id: Long, val name: String?, val imageThumb: String?)
}
