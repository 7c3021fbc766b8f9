/*
 * The root object that fetchItems parses; its data array holds the cards.
 */
package no.peldero.core.citypulse.dto

data class CityPulseResponse(val data: List<CityPulseItem> = emptyList())
