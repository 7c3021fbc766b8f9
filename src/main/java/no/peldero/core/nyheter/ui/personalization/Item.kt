/*
 * Pairs a personalization item with a mutable flag recording its selection.
 */
package no.peldero.core.nyheter.ui.personalization

import no.peldero.core.nyheter.pojo.PersonalizationItem

data class Item(val data: PersonalizationItem, var isSelected: Boolean)
