/*
 * Where a suggestion card goes; Exact wraps one integer position.
 */
package no.peldero.core.nyheter.pojo

sealed class SuggestionPosition {
  data class Exact(val position: Int) : SuggestionPosition()
}
