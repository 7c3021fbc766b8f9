package no.peldero.core.nyheter.pojo

/**
 * This device as registered with the backend; token is the push (FCM) token.
 */
data class Device(var token: String? = null)
