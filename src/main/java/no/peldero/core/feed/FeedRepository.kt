/*
 * Contract for fetching a news feed from a URL as a wrapped FeedResponse.
 */
package no.peldero.core.feed

import no.peldero.core.base.ResultWrapper
import no.peldero.core.nyheter.network.responses.FeedResponse

interface FeedRepository {

    suspend fun getNewsFeed(url: String): ResultWrapper<FeedResponse>

}
