/*
 * Decides whether a suggestion should be shown and supplies its content.
 */
package no.peldero.core.nyheter.helpers.suggestions

interface SuggestionHandler {
  fun shouldDisplaySuggestion(): Boolean
  fun getSuggestionInfo(): SuggestionInfo
}
