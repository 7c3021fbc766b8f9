/*
 * Creates a new AuthConfiguration, applies the lambda to it as receiver, and returns it.
 */
@file:JvmName("AuthConfigurationKt")

package no.peldero.core.configuration

fun auth(lambda: AuthConfiguration.() -> Unit): AuthConfiguration {
    val configuration = AuthConfiguration()
    lambda.invoke(configuration)
    return configuration
}
