/*
 * Retrofit API that takes a full URL per call and returns the raw, unparsed body.
 */
package no.peldero.core.feed

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface FeedService {

    @GET
    suspend fun getNewsFeed(@Url url: String): Response<ResponseBody>

}
