/*
 * Reports a push notification as viewed by posting its id, wrapped in a request parcel, through
 * PushService inside safeApiCall on the given dispatcher.
 */
package no.peldero.core.push.api

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import no.peldero.core.base.ResultWrapper
import no.peldero.core.base.safeApiCall
import no.peldero.core.nyheter.network.responses.RequestParcel
import no.peldero.core.nyheter.pojo.PushNotificationViews
import retrofit2.HttpException

/**
 * Callers may pass another dispatcher in place of the default Dispatchers.IO.
 */
internal class PushRepositoryImpl(
        private val pushService: PushService,
        private val dispatcher: CoroutineDispatcher = Dispatchers.IO) : PushRepository {

    override suspend fun notifyPushOpened(notificationId: String): ResultWrapper<Unit> {
        return safeApiCall(dispatcher) {
            // The notification id is the only field set on the views payload.
            val notification = PushNotificationViews(pushNotificationId = notificationId)
            // An error status is turned into an exception so safeApiCall does not report it as
            // success.
            pushService.postPushNotificationViewed(RequestParcel(notification)).let { if (!it.isSuccessful) throw HttpException(it) }
        }
    }
}
