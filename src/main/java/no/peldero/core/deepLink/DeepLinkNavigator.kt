/*
 * Declares the three navigation targets a DeepLink can open: the city pulse dashboard, a web view
 * and the feed screen.
 */
package no.peldero.core.deepLink

import android.content.Context

interface DeepLinkNavigator {
    fun navigateToCityPulse(context: Context, deepLink: DeepLink)
    fun navigateToWebView(context: Context, url: String?)
    fun navigateToFeed(context: Context, deepLink: DeepLink, isNewTask: Boolean)
}
