package no.peldero.core.base

/**
 * Covariant T lets the Nothing-typed error cases stand in for any ResultWrapper<T>.
 */
sealed class ResultWrapper<out T> {
    /** Result type for when processing was successful */
    data class Success<out T>(val value: T) : ResultWrapper<T>()
    /** Result type for handling expected generic errors, with an optional error code and message */
    data class GenericError(val code: Int? = null, val error: String? = null) : ResultWrapper<Nothing>()
    /** Result type for handling connection related errors (lost connectivity for instance) */
    object NetworkError : ResultWrapper<Nothing>()
}
