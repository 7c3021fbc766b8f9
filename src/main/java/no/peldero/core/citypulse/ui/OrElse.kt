package no.peldero.core.citypulse.ui

/**
 * Runs [block] when the receiver is null, e.g. after `x?.let { … }`; gives the receiver otherwise.
 */
inline fun <T> T?.orElse(block: () -> T): T = this ?: block()
