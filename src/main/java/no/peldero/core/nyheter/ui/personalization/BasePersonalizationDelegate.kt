/*
 * Maps a Retrofit response stream to the list of personalization items for the subclass delegates.
 */
package no.peldero.core.nyheter.ui.personalization

import no.peldero.core.nyheter.network.responses.TopicResponse
import no.peldero.core.nyheter.pojo.PersonalizationItem
import retrofit2.Response
import rx.Observable

abstract class BasePersonalizationDelegate(
    val subscription: Observable<Response<TopicResponse>>
) : TopicDelegate {
    /**
     * A missing body or data list becomes an Error carrying the response message, or "error" if
     * there is none.
     */
    override val data: Observable<MutableList<PersonalizationItem>>
        get() = subscription.map { response ->
            response?.body()?.data ?: throw Error(response?.message() ?: "error")
        }
}
