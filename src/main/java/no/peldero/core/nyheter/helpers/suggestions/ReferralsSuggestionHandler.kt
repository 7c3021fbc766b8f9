/*
 * Decides whether to show the referral suggestion from the startup count and the last appearance
 * time.
 */
package no.peldero.core.nyheter.helpers.suggestions

class ReferralsSuggestionHandler(private val referralsRepository: ReferralsRepository) : SuggestionHandler {

  companion object {
    private const val SEC = 1000
    private const val MIN = 60 * SEC
    private const val HOUR = 60 * MIN
    private const val DAY = 24 * HOUR

    private const val DELAY = 3 * DAY
    private const val STARTS_COUNT = 3
  }

  override fun getSuggestionInfo(): SuggestionInfo = TODO("Not yet implemented")

  override fun shouldDisplaySuggestion(): Boolean {
    val now = System.currentTimeMillis()
    val currentAppStartupCount = referralsRepository.getApplicationStartupCount()
    val isDelayPassed = now - referralsRepository.getLastAppearanceTimestamp() >= DELAY
    // Counts 1, 4, 7 and so on match. Count 1 always shows; the others also need DELAY, three days
    // (259,200,000 ms), to have passed since the last appearance.
    val isstartupCountForShowingMatch = (currentAppStartupCount - 1) % STARTS_COUNT == 0

    return currentAppStartupCount == 1 || (isDelayPassed && isstartupCountForShowingMatch)
  }

}
