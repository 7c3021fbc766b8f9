/*
 * Holds an error text and the attribute it concerns, if any.
 */
package no.peldero.core.nyheter.network.responses

data class ErrorMessage(
        var message: String = "",
        var attribute: String? = null
)
