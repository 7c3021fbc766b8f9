/*
 * Carries the feed's next-page URL, which may be null.
 */
package no.peldero.core.nyheter.network.responses

data class FeedMeta (
    val nextUrl: String?
)
