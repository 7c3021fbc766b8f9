package no.peldero.core.nyheter.network.responses

/**
 * Request body wrapper: the backend takes the sent object under "data".
 */
data class RequestParcel(val data: Any)
