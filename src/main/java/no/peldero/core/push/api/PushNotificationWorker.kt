/*
 * Background WorkManager job that reports a push notification as opened, reading the notification
 * id from its input data and calling the injected push repository.
 */
package no.peldero.core.push.api

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class PushNotificationWorker(context: Context, params: WorkerParameters):
        CoroutineWorker(context, params),
        KoinComponent {

    private val pushRepository: PushRepository by inject()

    companion object {
        const val PUSH_NOTIFICATION_ID = "notification_id"
    }

    override suspend fun doWork(): Result {
        // Without a string under PUSH_NOTIFICATION_ID the work fails and no request is sent.
        val pushNotificationId: String = inputData.getString(PUSH_NOTIFICATION_ID)
                ?: return Result.failure()

        // The returned ResultWrapper is not checked, so the work succeeds whatever the request's
        // outcome.
        pushRepository.notifyPushOpened(pushNotificationId)
        return Result.success()
    }
}
