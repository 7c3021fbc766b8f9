/*
 * Persists the app startup count, the install time and the time a suggestion last appeared.
 */
package no.peldero.core.nyheter.helpers.suggestions

interface IReferralsRepository {
  fun bumpApplicationStartupCount()
  fun getApplicationStartupCount(): Int
  fun registerApplicationInstall()
  fun getApplicationInstallTimestamp(): Long
  fun registerAppearance()
  fun getLastAppearanceTimestamp(): Long
}
