/*
 * Holds two nullable tokens, filled in by the secure builder block.
 */
package no.peldero.core.configuration

class SecureConfiguration {

    var newsPaperToken: String? = null

    var amplitudeToken: String? = null

}

fun secure(lambda: SecureConfiguration.() -> Unit) = SecureConfiguration().apply(lambda)
