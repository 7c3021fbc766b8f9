/*
 * Fetches a feed URL through FeedService on the given dispatcher, by default IO, and parses the
 * raw response body with FeedParser, all inside safeApiCall.
 */
package no.peldero.core.feed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import no.peldero.core.base.ResultWrapper
import no.peldero.core.base.safeApiCall
import no.peldero.core.nyheter.helpers.FeedParser
import no.peldero.core.nyheter.network.responses.FeedResponse

class FeedRepositoryImpl(
    private val feedService: FeedService,
    private val feedParser: FeedParser,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : FeedRepository {

    override suspend fun getNewsFeed(url: String): ResultWrapper<FeedResponse> =
        safeApiCall(dispatcher = dispatcher) {
            val newsFeed = feedService.getNewsFeed(url = url)

            // A response without a body throws IllegalStateException inside the safeApiCall block
            // instead of producing a parsed feed.
            newsFeed.body()?.byteStream()?.let {
                feedParser.parseFeed(inputStream = it)
            } ?: throw IllegalStateException()
        }

}
