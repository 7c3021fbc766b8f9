/*
 * Declares where a push can lead: a city pulse feed, a beacon service URL or a web view.
 */
package no.peldero.core.push

import android.content.Context
import no.peldero.core.nyheter.pojo.SideMenuItem

interface PushNavigator {

    fun navigateToCityPulse(context: Context, menuItem: SideMenuItem?)
    fun navigateToBeaconService(context: Context, url: String?)
    fun navigateToWebView(context: Context, url: String?)
}
