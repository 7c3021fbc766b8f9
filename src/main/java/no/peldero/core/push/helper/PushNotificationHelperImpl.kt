/*
 * Builds and posts a system notification for an incoming push data map. The map is converted to a
 * PushItem through Gson's JSON tree, and items that fail to parse or carry no message text are
 * dropped. When the item has a valid URL, menu item or deep link, a tap broadcasts to
 * PushClickReceiver; otherwise it opens MainActivity. Both intents carry the PushItem under
 * PushClickHelperImpl.PUSH_ITEM_EXTRAS_KEY. One time-based id serves as both the notification id
 * and the PendingIntent request code.
 */
package no.peldero.core.push.helper

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import kotlin.math.abs

import no.peldero.core.R
import no.peldero.core.nyheter.ui.MainActivity
import no.peldero.core.push.PushClickReceiver
import no.peldero.core.push.model.PushItem
import no.peldero.core.push.model.deepLinkIsValid
import no.peldero.core.push.model.menuItemIsValid
import no.peldero.core.push.model.urlIsValid

class PushNotificationHelperImpl(private val gson: Gson) : PushNotificationHelper {

    companion object {
        /**
         * Shared by channel creation and the notification builder; on Android O and later a
         * notification posted to a channel id that does not exist is not shown.
         */
        private const val PUSH_CHANNEL_ID = "notify_001"
    }

    override fun handleReceivedMessage(context: Context, data: Map<String, String>) {
        handleReceivedMessageInt(context, data)
    }

    private fun handleReceivedMessageInt(context: Context, data: Map<String, String>) {
        val pushItem: PushItem
        try {
            // Gson matches map keys to PushItem fields by name; only JsonSyntaxException is
            // caught, so any other failure propagates to the caller.
            pushItem = gson.fromJson(
                    gson.toJsonTree(data),
                    PushItem::class.java
            )
        } catch (e: JsonSyntaxException) {
            return
        }

        // No notification is posted for a null or empty message, even if the item has a link.
        if (pushItem.message.isNullOrEmpty()) return

        val notificationId = getNotificationId()

        val intent = if (pushItem.urlIsValid || pushItem.menuItemIsValid || pushItem.deepLinkIsValid) {
            buildIntent(context, notificationId, pushItem) // Let PushClickReceiver route the click
        } else {
            buildIntentToMain(context, notificationId, pushItem) // Open MainActivity
        }

        val notification = buildNotification(
                context,
                pushItem.title,
                pushItem.message,
                intent)

        notificationManager(context).notify(notificationId, notification)
    }

    private fun notificationManager(context: Context): NotificationManager {
        // The channel is created on every post; creating an existing id again leaves the user's
        // settings for that channel intact.
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            manager.createNotificationChannel(notificationChannel(context))
        return manager
    }

    @RequiresApi(android.os.Build.VERSION_CODES.O)
    private fun notificationChannel(context: Context): NotificationChannel {
        val name: CharSequence = context.getString(R.string.app_name)
        val importance = NotificationManager.IMPORTANCE_DEFAULT

        return NotificationChannel(PUSH_CHANNEL_ID, name, importance)
    }

    private fun buildIntent(context: Context, id: Int, pushItem: PushItem): PendingIntent {
        val resultIntent = Intent(context, PushClickReceiver::class.java)
        resultIntent.putExtra(PushClickHelperImpl.PUSH_ITEM_EXTRAS_KEY, pushItem)
        // Without FLAG_UPDATE_CURRENT, a matching PendingIntent that already exists is reused and
        // keeps its old extras. Distinct request codes avoid that match.
        return PendingIntent.getBroadcast(context, id, resultIntent, PendingIntent.FLAG_IMMUTABLE)
    }

    private fun buildIntentToMain(context: Context, id: Int, pushItem: PushItem): PendingIntent {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra(PushClickHelperImpl.PUSH_ITEM_EXTRAS_KEY, pushItem)
        // CLEAR_TOP removes activities stacked above an existing MainActivity instead of adding
        // another copy on top.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // FLAG_IMMUTABLE keeps the intent and its extras fixed once the PendingIntent is handed to
        // the system.
        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE)
    }

    private fun buildNotification(
            context: Context,
            title: String?,
            message: String?,
            intent: PendingIntent): Notification {

        // A null title falls back to the app name; an empty title is kept as is.
        val brandingName = title ?: context.getString(R.string.app_name)

        // setAutoCancel dismisses the notification on tap, and BigTextStyle shows the full message
        // when expanded while setContentText shows a single line.
        val builder = NotificationCompat.Builder(context, PUSH_CHANNEL_ID)
                .setTicker(message)
                .setAutoCancel(true)
                .setContentTitle(brandingName)
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(intent)
                .setSmallIcon(R.drawable.ic_statusbar)
                .setChannelId(PUSH_CHANNEL_ID)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))

        builder.setColor(ContextCompat.getColor(context, R.color.brandingPrimary))

        return builder.build()
    }

    // Time-based id so each notification gets its own slot and PendingIntent
    private fun getNotificationId() = abs(System.currentTimeMillis().toInt())
}
