package no.peldero.core

import android.os.Bundle

/**
 * Contract for opening feed destinations from optional intent extras.
 */
interface FeedNavigator {
  fun navigateToWebActivity(extras: Bundle?)

  fun navigateToCityPulse(extras: Bundle?)
}
