package no.peldero.core.nyheter.pojo

/**
 * Body of every deals service answer: the payload sits under "data".
 */
data class DealsResponse<T>(val data: T)
