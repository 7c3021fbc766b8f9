/*
 * Bundles feed items with optional metadata and an optional exception.
 */
package no.peldero.core.nyheter.network.responses

import no.peldero.core.nyheter.pojo.FeedItem

data class FeedResponse(
        var data: MutableList<FeedItem> = ArrayList(),
        var meta: FeedMeta? = null,
        var exception: Exception? = null,
)
