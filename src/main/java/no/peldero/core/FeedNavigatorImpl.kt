/*
 * Starts feed screens from the held context, taking what each screen needs from the passed Bundle.
 */
package no.peldero.core

import android.content.Context
import android.content.Intent
import android.os.Bundle

import no.peldero.core.citypulse.ui.CityPulseDashboardActivity
import no.peldero.core.nyheter.pojo.SideMenuItem
import no.peldero.core.nyheter.ui.AppWebActivity

class FeedNavigatorImpl(
    val context: Context
) : FeedNavigator {

    override fun navigateToCityPulse(extras: Bundle?) {
        // Only a SideMenuItem stored under "menu_item" opens the dashboard, with its name as the
        // feed. A null Bundle or missing item does nothing.
        extras?.getParcelable<SideMenuItem>("menu_item")?.let { item ->
            CityPulseDashboardActivity.open(context = context, feedName = item.name)
        }
    }

    override fun navigateToWebActivity(extras: Bundle?) {
        // A null Bundle starts nothing. Otherwise all extras are copied onto the web activity's
        // intent.
        if (extras != null)
            context.startActivity(Intent(context, AppWebActivity::class.java).apply {
                putExtras(extras)
            })
    }
}
