/*
 * Handles the broadcast sent when a push notification is tapped, reading the PushItem stored under
 * the click helper's extras key and passing it to the injected click helper.
 */
package no.peldero.core.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import no.peldero.core.push.helper.PushClickHelper
import no.peldero.core.push.helper.PushClickHelperImpl
import no.peldero.core.push.model.PushItem
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class PushClickReceiver : BroadcastReceiver(), KoinComponent {

    private val pushClickHelper: PushClickHelper by inject()

    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing intent, a missing extra or a missing context ends the broadcast silently.
        val pushItem: PushItem = intent?.getParcelableExtra(PushClickHelperImpl.PUSH_ITEM_EXTRAS_KEY) ?: return
        val receiverContext = context ?: return

        // The application context is passed so the helper does not hold the receiver's short-lived
        // context.
        pushClickHelper.pushClickReceived(receiverContext.applicationContext, pushItem)
    }
}
