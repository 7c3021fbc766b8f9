/*
 * Personalization items returned as a mutable list under data, empty by default.
 */
package no.peldero.core.nyheter.network.responses

import no.peldero.core.nyheter.pojo.PersonalizationItem

data class TopicResponse(val data: MutableList<PersonalizationItem> = mutableListOf())
