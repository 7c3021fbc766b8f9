/*
 * Opens the activity that matches a push target, and does nothing when the menu item or URL is
 * null; beacon service links reuse the web view path.
 */
package no.peldero.core.push

import android.content.Context
import no.peldero.core.citypulse.ui.CityPulseDashboardActivity
import no.peldero.core.nyheter.pojo.SideMenuItem
import no.peldero.core.nyheter.ui.AppWebActivity

internal class PushNavigatorImpl : PushNavigator {

    override fun navigateToCityPulse(context: Context, menuItem: SideMenuItem?) {
        menuItem?.let {
            // Only the menu item's name is used, and it is passed as the feed name.
            CityPulseDashboardActivity.open(context = context, feedName = it.name)
        }
    }

    override fun navigateToBeaconService(context: Context, url: String?) {
        navigateToWebView(context = context, url = url)
    }

    override fun navigateToWebView(context: Context, url: String?) {
        url?.let {
            AppWebActivity.openOutsideActivity(context = context, url = it)
        }
    }
}
