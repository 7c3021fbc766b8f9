/*
 * The offers a widget stream delivers up front, empty by default.
 */
package no.peldero.core.nyheter.pojo

data class DealsWidgetStream(val preloaded: List<DealsPromotion> = emptyList())
