/*
 * Retrofit API for reporting a viewed push notification; it returns the raw Response so callers
 * can check its status.
 */
package no.peldero.core.push.api

import no.peldero.core.nyheter.network.responses.RequestParcel
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface PushService {

    @POST("api/v2/push_notification_views")
    suspend fun postPushNotificationViewed(@Body body: RequestParcel): Response<ResponseBody>
}
