package no.peldero.core.nyheter.network.responses

/**
 * Response body wrapper: the backend returns the object under "data".
 */
data class NetResponse<T>(val data: T)
