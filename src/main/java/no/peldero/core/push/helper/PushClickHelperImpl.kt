/*
 * Handles the tap on a push notification: it skips a repeat of the last handled notification id,
 * reports the open to analytics, and enqueues background work carrying that id. It then navigates
 * by deep link, menu item or URL, in that priority. lastPushID is the only mutable state and is
 * shared with transformToPushItem. Callers get the item from transformToPushItem and pass a
 * non-null result to pushClickReceived. The repeat check only holds while the same instance serves
 * both calls.
 */
package no.peldero.core.push.helper

import android.content.Context
import android.os.Bundle

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.gson.Gson

import no.peldero.core.deepLink.DeepLink
import no.peldero.core.deepLink.DeepLinkNavigator
import no.peldero.core.nyheter.core.MenuItemType
import no.peldero.core.push.PushNavigator
import no.peldero.core.push.api.PushNotificationWorker
import no.peldero.core.push.model.PushItem
import no.peldero.core.push.model.PushItemType
import no.peldero.core.push.model.deepLinkIsValid
import no.peldero.core.push.model.menuItemIsValid
import no.peldero.core.push.model.urlIsValid
import no.peldero.core.push.transformToPushItem
import no.peldero.nyheter.core.analytics.tracker.AnalyticsTrackerManager

import org.koin.core.component.KoinComponent

class PushClickHelperImpl(
        private val gson: Gson,
        private val pushNavigator: PushNavigator,
        private val deepLinkNavigator: DeepLinkNavigator,
        private val analyticsTrackerManager: AnalyticsTrackerManager
) : PushClickHelper, KoinComponent {

    /**
     * Id of the last push passed to pushClickReceived, held in memory only; it is overwritten even
     * with null, so a push without an id clears it.
     */
    private var lastPushID: String? = null

    companion object {
        /**
         * Extra key under which PushNotificationHelperImpl stores the PushItem in its notification
         * intents.
         */
        const val PUSH_ITEM_EXTRAS_KEY = "push_payload_extra"
    }

    override fun pushClickReceived(context: Context, pushItem: PushItem) {
        // A null id never counts as a repeat, so pushes without an id are always routed.
        if (pushItem.pushNotificationId != null && pushItem.pushNotificationId == lastPushID) return

        lastPushID = pushItem.pushNotificationId

        // Analytics and the backend report happen only when the push has an id; the type is needed
        // for analytics alone.
        pushItem.pushNotificationId?.let {
            pushItem.type?.let { type ->
                analyticsTrackerManager.trackPushNotificationsOpened(with(PushItemType) { type.toPushNotificationType() })
            }
            sendNotificationOpenedToBackend(context, it)
        }

        when {
            // deepLink is force-unwrapped, so this branch relies on deepLinkIsValid implying a
            // non-null deepLink. If no check passes, nothing navigates, though the open was
            // already reported.
            pushItem.deepLinkIsValid -> processDeepLink(context, pushItem.deepLink!!)
            pushItem.menuItemIsValid -> processMenuItem(context, pushItem)
            pushItem.urlIsValid -> processUrl(context, pushItem)
        }
    }

    private fun processDeepLink(context: Context, deepLink: DeepLink) {
        with(deepLink) {
            when (type) {
                MenuItemType.FEED -> deepLinkNavigator.navigateToFeed(context, this, true)
                MenuItemType.URL -> deepLinkNavigator.navigateToWebView(context, url)
                MenuItemType.CITY_PULSE -> deepLinkNavigator.navigateToCityPulse(context, this)
                else -> { }
            }
            // Runs for every deep link type, including those that navigate nowhere.
            analyticsTrackerManager.trackSectionVisited(name)
        }
    }

    private fun processMenuItem(context: Context, pushItem: PushItem) {
        pushNavigator.navigateToCityPulse(context, pushItem.menuItem)
    }

    private fun processUrl(context: Context, pushItem: PushItem) {
        when (pushItem.type) {
            // Only FluxLoop URLs go to the beacon service; any other type, null included, opens
            // the web view.
            PushItemType.FluxLoop -> pushNavigator.navigateToBeaconService(context, pushItem.url)
            else -> pushNavigator.navigateToWebView(context, pushItem.url)
        }
    }

    override fun transformToPushItem(bundle: Bundle?): PushItem? {
        val pushItem = bundle.transformToPushItem(gson)
        // Returns null for the push pushClickReceived last handled (known by its id), so delivering
        // the same extras again does not route it twice.
        if (pushItem?.pushNotificationId != null && pushItem.pushNotificationId == lastPushID) return null
        return pushItem
    }

    private fun sendNotificationOpenedToBackend(context: Context, notificationId: String) {
        val work = OneTimeWorkRequest.Builder(PushNotificationWorker::class.java)
                .setInputData(
                        Data.Builder()
                                .putString(PushNotificationWorker.PUSH_NOTIFICATION_ID, notificationId)
                                .build()
                ).build()
        // Enqueued rather than run inline, so navigation does not wait for the worker.
        WorkManager.getInstance(context).enqueue(work)
    }
}
