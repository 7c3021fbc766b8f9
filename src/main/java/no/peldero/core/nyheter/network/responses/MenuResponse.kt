/*
 * Pairs menu data with a source string, both required.
 */
package no.peldero.core.nyheter.network.responses

data class MenuResponse(
        var data: MenuData,
        var source: String
)
