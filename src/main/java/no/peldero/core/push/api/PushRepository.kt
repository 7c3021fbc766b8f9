/*
 * Abstracts reporting that a push notification was opened, returning a wrapped result.
 */
package no.peldero.core.push.api

import no.peldero.core.base.ResultWrapper

interface PushRepository {
    suspend fun notifyPushOpened(notificationId: String): ResultWrapper<Unit>
}
